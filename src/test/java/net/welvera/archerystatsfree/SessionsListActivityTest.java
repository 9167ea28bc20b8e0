/*
 * Checks the launcher: its rows and their totals, the intents it sends to the session screen, and
 * the dark-style setting surviving a relaunch. Rows are seeded with volley, the app is launched
 * through the manifest's launch intent, and rows are inspected through views built straight from
 * the adapter.
 */
package net.welvera.archerystatsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SessionsListActivityTest extends AppTest {
    /**
     * getView builds the row from the adapter directly, so positions beyond the visible children
     * can be checked as well.
     */
    static View row(Activity list, int position) {
        ListView lv = (ListView) list.findViewById(R.id.sessions_list);
        return lv.getAdapter().getView(position, null, lv);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Two rows of session 1 make one list entry, so the list has 2, and the June session comes
     * first. The second row sums 27 + 20 = 47 out of 60, averages 47 / 6 = 7.83 shown as "7.8",
     * and counts the single X from the first row's 10.
     */
    @Test
    public void startListsSessionsNewestFirst() throws Exception {
        volley(1, "2024-05-01", "Morning", "Recurve", "18 m", 10, 9, 8);
        volley(1, "2024-05-01", "Morning", "Recurve", "18 m", 7, 7, 6);
        volley(2, "2024-06-02", "Evening", "Recurve", "18 m", 5, 4, 3);
        Activity list = launch().get();
        assertTrue(list instanceof SessionsListActivity);
        assertTrue(list.getApplication() instanceof MyApplication);
        // The crash reporter is expected to be set up by the application class, with the app's
        // toast text.
        assertEquals(R.string.crash_toast_text, ACRA.getConfig().resToastText());
        assertEquals(2, ((ListView) list.findViewById(R.id.sessions_list)).getCount());
        View first = row(list, 0);
        assertEquals("02/06/2024", text(first, R.id.tv_date));
        assertEquals("Evening", text(first, R.id.tv_text));
        View second = row(list, 1);
        assertEquals("47/60", text(second, R.id.tv_pts));
        assertEquals("7.8", text(second, R.id.avg));
        assertEquals("X: 1", text(second, R.id.nx));
    }

    /**
     * With session 4 stored, the next id is 5. Type is the spinner's untouched default,
     * "Training".
     */
    @Test
    public void newSessionOpensTheSessionScreenUnderTheNextId() throws Exception {
        volley(4, "2024-05-01", "Morning", "Recurve", "18 m", 10, 9, 8);
        Intent intent = newSession(launch().get(), "Club day", 1, 9);
        assertEquals(SessionsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra(SessionsDetailFragment.ARG_ITEM_ID, 0));
        assertEquals("Club day", intent.getStringExtra(SessionsDetailFragment.ARG_DESCRIPTION));
        assertEquals("2024-05-01", intent.getStringExtra(SessionsDetailFragment.ARG_DATE));
        assertEquals("Compound", intent.getStringExtra(SessionsDetailFragment.ARG_BOW));
        assertEquals("Half field", intent.getStringExtra(SessionsDetailFragment.ARG_RANGE));
        assertEquals("Training", intent.getStringExtra(SessionsDetailFragment.ARG_TYPE));
    }

    @Test
    public void openingASessionHandsOnItsFirstRow() throws Exception {
        volley(3, "2024-05-01", "Morning", "Compound", "30 m", 10, 9, 8);
        volley(3, "2024-05-01", "Morning", "Compound", "30 m", 7, 7, 6);
        Activity list = launch().get();
        ListView lv = (ListView) list.findViewById(R.id.sessions_list);
        // The tapped row is session 3, and every field comes from one of its rows; both rows carry
        // the same values.
        lv.performItemClick(row(list, 0), 0, lv.getItemIdAtPosition(0));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(3, intent.getIntExtra(SessionsDetailFragment.ARG_ITEM_ID, 0));
        assertEquals("2024-05-01", intent.getStringExtra(SessionsDetailFragment.ARG_DATE));
        assertEquals("Morning", intent.getStringExtra(SessionsDetailFragment.ARG_DESCRIPTION));
        assertEquals("Club", intent.getStringExtra(SessionsDetailFragment.ARG_PLACE));
        assertEquals("Training", intent.getStringExtra(SessionsDetailFragment.ARG_TYPE));
        assertEquals("Compound", intent.getStringExtra(SessionsDetailFragment.ARG_BOW));
        assertEquals("Outdoor", intent.getStringExtra(SessionsDetailFragment.ARG_FIELD));
        assertEquals("30 m", intent.getStringExtra(SessionsDetailFragment.ARG_RANGE));
    }

    @Test
    public void settingsSwitchesTheDarkStyleAndKeepsIt() throws Exception {
        volley(1, "2024-05-01", "Morning", "Recurve", "18 m", 10, 9, 8);
        Activity list = launch().get();
        shadowOf(list).clickMenuItem(R.id.settings);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The flag is cleared in memory, so a true value after relaunch can only come from the
        // stored preference.
        MyApplication.darkStyle = false;
        Activity again = launch().get();
        assertTrue(MyApplication.darkStyle);
        // In the dark style the date text is drawn white.
        assertEquals(Color.WHITE, ((TextView) row(again, 0).findViewById(R.id.tv_date)).getCurrentTextColor());

        shadowOf(again).clickMenuItem(R.id.settings);
        // No stores false; the fresh launch reads it back and turns the dark style off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        launch();
        assertEquals(false, MyApplication.darkStyle);
    }
}
