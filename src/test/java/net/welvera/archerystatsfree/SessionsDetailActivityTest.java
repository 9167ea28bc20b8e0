/*
 * Drives the session screen through touches on its target view and through the dialogs it raises.
 * It then checks scores, saved rows, the drawn target, the shared picture and the PDF. A screen is
 * opened either as a new session from the list's dialog (open) or by tapping the first list row
 * after seeding rows (openFirst). tap maps target units to pixels and drains the main looper, so
 * that dialogs and list updates exist before the assertions run.
 */
package net.welvera.archerystatsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class SessionsDetailActivityTest extends AppTest {
    /** The session screen for an intent from the list, laid out and with focus. */
    static SessionsDetailActivity show(Intent intent) {
        // Window focus is given after setup, as a shown screen has; the target view's size is read
        // from its laid-out width.
        return Robolectric.buildActivity(SessionsDetailActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    /** A new session of bows[bow] at ranges[range], from the list's dialog. */
    static SessionsDetailActivity open(int bow, int range) throws Exception {
        // bow and range are spinner positions; position 1 of bows is "Compound" and position 9 of
        // ranges is "Half field", as the list test checks.
        return show(newSession(launch().get(), "Club day", bow, range));
    }

    /** The list's first session, opened as a user taps it. */
    static SessionsDetailActivity openFirst() throws Exception {
        Activity list = launch().get();
        ListView lv = (ListView) list.findViewById(R.id.sessions_list);
        // A click on row 0 with its adapter id runs the list's openSession, which records the
        // intent for the first session.
        lv.performItemClick(null, 0, lv.getItemIdAtPosition(0));
        return show(shadowOf(list).getNextStartedActivity());
    }

    /** A tap whose mark, 150 px above the finger, lands on (x, y) of the 10000-unit target. */
    static void tap(SessionsDetailActivity a, double x, double y) {
        View target = a.findViewById(R.id.imageView1);
        // Both axes scale by the view's width, and 150 px is added to y because the mark is placed
        // above the finger. With a 1000 px wide view, (5000, 5200) becomes the touch point (500,
        // 670).
        float px = (float) (x * target.getWidth() / 10000), py = (float) (y * target.getWidth() / 10000 + 150);
        // A down followed by an up at the same point makes one tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            target.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, px, py, 0));
        // Work posted by the touch handler, such as the save dialog, runs only when the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertScore(SessionsDetailActivity a, int points, boolean x, double ux, double uy) {
        tap(a, ux, uy);
        assertEquals(points, a.last_point_val);
        assertEquals(x, a.last_point_x);
    }

    /**
     * The click can post list and total updates, so the looper is idled again before the caller
     * asserts.
     */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The expected scores fit ten points within 505 units of (5000, 5000), losing one point per
     * further 505. (5000, 5000) is a 10 and an X, 1200 away is an 8, and 3000 away is a 5, so the
     * dialog shows 23.
     */
    @Test
    public void threeTapsScoreAVolleyThatYesSaves() throws Exception {
        SessionsDetailActivity a = open(0, 0);
        tap(a, 5000, 5000);
        tap(a, 5000, 6200);
        tap(a, 2000, 5000);
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.wantsavevolley) + " (23)", shadowOf(save).getMessage().toString());
        // No saves nothing, and the next tap takes the third arrow again: the saved row still has
        // 10 and 8 for the first two arrows.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, MyApplication.db.getVolleisCount(1));

        tap(a, 2000, 5000);
        answer(DialogInterface.BUTTON_POSITIVE);
        Cursor c = MyApplication.db.volleies.fetch("IDSession = 1");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(10, c.getInt(c.getColumnIndex("V1_p")));
        assertEquals(1, c.getInt(c.getColumnIndex("X1")));
        assertEquals(8, c.getInt(c.getColumnIndex("V2_p")));
        assertEquals(5, c.getInt(c.getColumnIndex("V3_p")));
        assertEquals(1, ((ListView) a.findViewById(R.id.listView1)).getCount());
        // The total is 23 and the average is 23 / 3 = 7.67, shown to one decimal as 7.7.
        assertEquals("23", text(a, R.id.ttvt));
        assertEquals("7.7", text(a, R.id.ttavg));
    }

    /**
     * Checking radio2 makes the first tap fill the third arrow, and the dialog asks with its 10
     * alone. Yes then saves no row while the other two arrows are empty.
     */
    @Test
    public void thirdArrowCheckedFirstAsksWithItsScoreAndYesWaitsForTheOthers() throws Exception {
        SessionsDetailActivity a = open(0, 0);
        ((RadioGroup) a.findViewById(R.id.radioGroup1)).check(R.id.radio2);
        tap(a, 5000, 5000);
        assertEquals(a.getString(R.string.wantsavevolley) + " (10)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, MyApplication.db.getVolleisCount(1));
    }

    /**
     * The pixel is sampled at half the width and 55% of the width down; each target test compares
     * it with that target's colour.
     */
    static int targetColour(SessionsDetailActivity a) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getWidth() * 55 / 100);
    }

    /**
     * Each pair of taps crosses one boundary: 200 versus 201 units from the centre drops the X,
     * 504 versus 506 drops 10 to 9, and 5049 versus 5051 drops 1 to 0.
     */
    @Test
    public void standardTargetScoresRingsOf505WithXWithin200() throws Exception {
        SessionsDetailActivity a = open(0, 0);
        assertEquals(Color.rgb(255, 215, 0), targetColour(a));
        assertScore(a, 10, true, 5000, 5200);
        assertScore(a, 10, false, 5000, 5201);
        assertScore(a, 10, false, 5000, 5504);
        assertScore(a, 9, false, 5000, 5506);
        assertScore(a, 1, false, 5000, -49);
        assertScore(a, 0, false, 5000, -51);
    }

    /**
     * The taps near (2550, 6990) and (7500, 7000) each score 10 on their own spot. The centre of
     * the view scores 6, and the corner at (500, 500) scores 0.
     */
    @Test
    public void threeSpotTargetScoresTheNearestSpotOrZero() throws Exception {
        SessionsDetailActivity a = open(1, 0);
        assertEquals(Color.rgb(120, 200, 255), targetColour(a));
        assertScore(a, 10, false, 2550, 6990);
        assertScore(a, 10, false, 7500, 7000);
        assertScore(a, 6, false, 5000, 5000);
        assertScore(a, 0, false, 500, 500);
    }

    /**
     * Range position 9 switches both the colour and the scoring. A distance of 450 from the centre
     * still scores 6 while 451 scores 5, and 4749 scores 1 while 4751 scores 0.
     */
    @Test
    public void halfFieldTargetScoresSixWithin450ThenRingsOf950() throws Exception {
        SessionsDetailActivity a = open(1, 9);
        assertEquals(Color.rgb(255, 140, 0), targetColour(a));
        assertScore(a, 6, false, 5000, 5450);
        assertScore(a, 5, false, 5000, 5451);
        assertScore(a, 1, false, 5000, 251);
        assertScore(a, 0, false, 5000, 249);
    }

    /**
     * Ten rows are already saved for session 1, so the three taps of an eleventh volley raise the
     * limit dialog instead of a save, and the count stays 10.
     */
    @Test
    public void freeEditionStopsAtTenVolleysWithUpgrade() throws Exception {
        for (int i = 0; i < 10; i++)
            volley(1, "2024-05-01", "Morning", "Recurve", "18 m", 9, 9, 9);
        SessionsDetailActivity a = openFirst();
        tap(a, 5000, 5000);
        tap(a, 5000, 5000);
        tap(a, 5000, 5000);
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.free_limit_reached), shadowOf(limit).getMessage().toString());
        assertEquals("UPGRADE", limit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(10, MyApplication.db.getVolleisCount(1));
    }

    @Test
    public void longPressRemoveYesDeletesTheVolley() throws Exception {
        volley(1, "2024-05-01", "Morning", "Recurve", "18 m", 10, 9, 8);
        volley(1, "2024-05-01", "Morning", "Recurve", "18 m", 7, 7, 6);
        SessionsDetailActivity a = openFirst();
        ListView lv = (ListView) a.findViewById(R.id.listView1);
        // A long press on the first visible row opens a list dialog; its item 0 is the remove
        // action, and Yes then confirms it.
        lv.getChildAt(0).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        menu.getListView().performItemClick(null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, MyApplication.db.getVolleisCount(1));
        assertEquals(1, lv.getCount());
    }

    @Test
    public void editInfoRewritesEveryRowAndTheTitle() throws Exception {
        volley(1, "2024-05-01", "Morning", "Recurve", "18 m", 10, 9, 8);
        volley(1, "2024-05-01", "Morning", "Recurve", "18 m", 7, 7, 6);
        SessionsDetailActivity a = openFirst();
        shadowOf(a).clickMenuItem(R.id.mnu_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Morning", ((EditText) dialog.findViewById(R.id.description)).getText().toString());
        ((EditText) dialog.findViewById(R.id.description)).setText("Final");
        ((Spinner) dialog.findViewById(R.id.range)).setSelection(9);
        dialog.findViewById(R.id.ok).performClick();
        // The title joins the date as dd/MM/yyyy with the new description.
        assertEquals("01/05/2024 - Final", a.getTitle().toString());
        // Both rows of the session are rewritten, not just the row the screen was opened from.
        Cursor c = MyApplication.db.volleies.fetch("IDSession = 1 AND Description = 'Final' AND Range = 'Half field'");
        assertEquals(2, c.getCount());
        // The new range swaps the target to the half-field one, with its colour and its 450
        // boundary.
        assertEquals(Color.rgb(255, 140, 0), targetColour(a));
        assertScore(a, 6, false, 5000, 5450);
    }

    @Test
    public void shareSendsAPngOfTheTargetWithTheVolleys() throws Exception {
        SessionsDetailActivity a = open(0, 0);
        tap(a, 5000, 5000);
        tap(a, 5000, 5000);
        tap(a, 5000, 5000);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The picture is written to tmp.png in the app's external files directory before the share
        // intent points at it.
        File png = new File(Environment.getExternalStorageDirectory(), "Android/data/net.welvera.archerystatsfree/files/tmp.png");
        assertEquals(Uri.fromFile(png), a.mShareIntent.getParcelableExtra(Intent.EXTRA_STREAM));
        byte[] bytes = Files.readAllBytes(png.toPath());
        // The first four bytes must be the PNG signature; ISO-8859-1 maps each byte to one char.
        assertEquals("\u0089PNG", new String(bytes, 0, 4, "ISO-8859-1"));
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int w = a.findViewById(R.id.imageView1).getWidth();
        assertEquals(w, picture.getWidth());
        // The picture is as wide as the view; its centre holds the saved arrows' mark colour, and
        // three quarters of the way down it holds the target's colour.
        assertEquals(a.past_volley, picture.getPixel(w / 2, w / 2));
        assertEquals(Color.rgb(255, 215, 0), picture.getPixel(w / 2, w * 3 / 4));
    }

    @Test
    public void pdfHoldsTheSessionAndOneRowPerVolleyThenSends() throws Exception {
        volley(1, "2024-05-01", "Morning", "Recurve", "18 m", 10, 9, 8);
        volley(1, "2024-05-01", "Morning", "Recurve", "18 m", 7, 7, 6);
        SessionsDetailActivity a = openFirst();
        shadowOf(a).clickMenuItem(R.id.mnu_pdf);
        // The file name carries the session id, here s1.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Archery Stats Free/score_s1_.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        // Each volley line lists its number, the three arrows, the volley total, the running total
        // and the X count, e.g. 27 then 27 + 20 = 47. The total line gives 47 points and 1 X.
        for (String expected : new String[]{"Morning", "01/05/2024", "Training", "Outdoor", "Recurve", "18 m", "Club",
                "1 10 9 8 27 27 1", "2 7 7 6 20 47 0", "Tot: 47 1"})
            assertTrue(expected + " in " + text, text.contains(expected));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The PDF is offered through a chooser whose send intent has the application/pdf type and
        // the same file Uri.
        assertEquals("application/pdf", send.getType());
        assertEquals(Uri.fromFile(pdf), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void upGoesBackToTheList() throws Exception {
        SessionsDetailActivity a = open(0, 0);
        shadowOf(a).clickMenuItem(android.R.id.home);
        // The home button starts the list activity explicitly, and that is what gets recorded
        // here.
        assertEquals(SessionsListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
