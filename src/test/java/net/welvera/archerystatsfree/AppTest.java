/*
 * Base for the app's Robolectric tests: it resets the static shared state before each test and
 * gives helpers that start the launcher, write volley rows straight into the database and fill in
 * the list's new-session dialog. Tests seed rows with volley before launch, because the list reads
 * the database when it is created. volley opens the database itself when no screen has done so
 * yet, and the launcher then reuses that instance.
 */
package net.welvera.archerystatsfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts each test from a new install: no database, default style. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void newInstall() {
        // With db cleared, whichever comes first, the launcher's onCreate or volley, creates and
        // opens a new MyDB.
        MyApplication.db = null;
        MyApplication.darkStyle = false;
    }

    /** The launcher as Android starts it, laid out and resumed. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // The class comes from the manifest's launch intent rather than being named, so the tests
        // check which activity actually starts the app.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.welvera.archerystatsfree");
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its menu and list are ready to use.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** One saved volley row, as the session screen writes it. */
    static void volley(int session, String date, String description, String bow, String range, int... points) {
        // This is the same lazy open as the launcher's, so rows can be inserted before any
        // activity exists.
        if (MyApplication.db == null) {
            MyApplication.db = new MyDB(RuntimeEnvironment.getApplication());
            MyApplication.db.open();
        }
        ContentValues cv = new ContentValues();
        cv.put("IDSession", session);
        cv.put("Date", date);
        cv.put("Description", description);
        cv.put("Location", "Club");
        cv.put("Type", "Training");
        cv.put("Bow", bow);
        cv.put("Field", "Outdoor");
        cv.put("Range", range);
        // points needs at least three values; the first three become the three arrows' scores, and
        // any extra values are ignored.
        cv.put("V1_p", points[0]);
        cv.put("V2_p", points[1]);
        cv.put("V3_p", points[2]);
        // Only the first arrow gets an X flag, set when it scores 10; for example 10, 9, 8 gives
        // X1 = 1 and 7, 7, 6 gives X1 = 0.
        cv.put("X1", points[0] == 10 ? 1 : 0);
        cv.put("Ratio", 1.0);
        MyApplication.db.volleies.insert(cv);
    }

    /** Fills the list's new-session dialog for May 1st 2024; gives the intent that it starts. */
    static Intent newSession(Activity list, String description, int bow, int range) {
        // The menu click runs newSession, and the dialog it shows is the latest one created.
        shadowOf(list).clickMenuItem(R.id.abForwardHoloLight);
        // updateDate takes a zero-based month, so (2024, 4, 1) is May 1st, and the session intent
        // carries "2024-05-01".
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.description)).setText(description);
        ((DatePicker) dialog.findViewById(R.id.date)).updateDate(2024, 4, 1);
        ((Spinner) dialog.findViewById(R.id.bow)).setSelection(bow);
        ((Spinner) dialog.findViewById(R.id.range)).setSelection(range);
        // OK dismisses the dialog and calls startActivity, which Robolectric records instead of
        // launching.
        dialog.findViewById(R.id.ok).performClick();
        // Returns the recorded intent, so callers can inspect its extras or build the session
        // screen from it.
        return shadowOf(list).getNextStartedActivity();
    }
}
