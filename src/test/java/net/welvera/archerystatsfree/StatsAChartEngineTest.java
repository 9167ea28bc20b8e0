/*
 * Checks the statistics screen's averages, arrow counts and filters against five recorded
 * sessions. The @Before step writes the volleys and tags session 2 in SQL. It then opens the list
 * screen, clicks its stats menu item and builds StatsAChartEngine from the intent that click
 * started. The helpers drive the spinners and date pickers and compare the plotted series with
 * hand-computed averages.
 */
package net.welvera.archerystatsfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.SeriesValues;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StatsAChartEngineTest extends AppTest {
    StatsAChartEngine stats;

    @Before
    public void fiveSessions() throws Exception {
        volley(1, "2024-05-01", "A", "Recurve", "18 m", 10, 9, 8);
        volley(1, "2024-05-01", "A", "Recurve", "18 m", 7, 7, 6);
        volley(2, "2024-05-01", "B", "Compound", "30 m", 9, 9, 9);
        volley(3, "2024-05-20", "C", "Recurve", "18 m", 6, 6, 6);
        volley(4, "2025-01-10", "D", "Recurve", "Half field", 3, 3, 3);
        volley(5, "2025-03-02", "E", "Recurve", "18 m", 9, 9, 9);
        // Session 2 becomes the only Competition and Indoor one, which gives the type and field
        // filters something to split on.
        MyDB.mDb.execSQL("UPDATE Volleies SET Type = 'Competition', Field = 'Indoor' WHERE IDSession = 2");
        Activity list = launch().get();
        shadowOf(list).clickMenuItem(R.id.stats);
        stats = Robolectric.buildActivity(StatsAChartEngine.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    void select(int spinner, int position) {
        ((Spinner) stats.findViewById(spinner)).setSelection(position);
        // Idling the main looper runs the selection callbacks before any assertion reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks three things: the plotted averages, the arrow total shown in the label, and that the
     * graph is still the first child of the main layout.
     */
    void assertPoints(int arrows, double... averages) {
        assertArrayEquals(averages, SeriesValues.of(stats.data), 0.001);
        assertEquals(stats.getString(R.string.narrows) + arrows, ((TextView) stats.findViewById(R.id.total)).getText().toString());
        assertEquals(stats.graphView, ((LinearLayout) stats.findViewById(R.id.main)).getChildAt(0));
    }

    /** Touches the date field and sets the date in the picker dialog that it opens. */
    void pick(int field, int year, int month, int day) {
        long now = SystemClock.uptimeMillis();
        stats.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 means May.
        dialog.getDatePicker().updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plotsTheAverageArrowOfEachSessionOverTheColourLines() {
        // Session 1 has 10+9+8+7+7+6 = 47 over 6 arrows, and the total arrow count is 6+3+3+3+3 =
        // 18.
        assertPoints(18, 47 / 6.0, 9, 6, 3, 9);
        assertArrayEquals(new double[]{9, 9, 9, 9, 9}, SeriesValues.of(stats.dataY), 0);
        assertArrayEquals(new double[]{1, 1, 1, 1, 1}, SeriesValues.of(stats.dataW), 0);
    }

    @Test
    public void groupsByDayMonthAndYear() {
        // By day, sessions 1 and 2 share 2024-05-01, giving (47+27)/9. By month, May 2024 adds
        // session 3, giving 92/12. By year, 2025 gives (9+27)/6 = 6.
        select(R.id.grpby, 1);
        assertPoints(18, 74 / 9.0, 6, 3, 9);
        select(R.id.grpby, 2);
        assertPoints(18, 92 / 12.0, 3, 9);
        select(R.id.grpby, 3);
        assertPoints(18, 92 / 12.0, 6);
    }

    @Test
    public void eachFilterNarrowsThePointsAndNoMatchTakesTheGraphOff() {
        // Only session 2 matches, with its 3 arrows averaging 9.
        select(R.id.bow, 2);
        assertPoints(3, 9);
        select(R.id.bow, 0);
        // Only session 4, the Half field one, averages 3.
        select(R.id.range, 10);
        assertPoints(3, 3);
        select(R.id.range, 0);
        select(R.id.type, 2);
        assertPoints(3, 9);
        select(R.id.type, 1);
        // No session matches this pair, so the graph is removed and the total shows 0.
        select(R.id.field, 2);
        assertEquals(0, ((LinearLayout) stats.findViewById(R.id.main)).getChildCount());
        assertEquals(stats.getString(R.string.narrows) + 0, ((TextView) stats.findViewById(R.id.total)).getText().toString());
    }

    @Test
    public void sinceAndToKeepTheDaysBetweenThemBothIncluded() {
        pick(R.id.since, 2024, 4, 20);
        assertEquals("20/05/2024", ((TextView) stats.findViewById(R.id.since)).getText().toString());
        // From 20 May 2024 on, sessions 3 to 5 remain, with 9 arrows.
        assertPoints(9, 6, 3, 9);
        pick(R.id.to, 2025, 0, 10);
        // 10 January 2025 is itself kept, so session 4 stays in and only session 5 drops out.
        assertPoints(6, 6, 3);
    }
}
