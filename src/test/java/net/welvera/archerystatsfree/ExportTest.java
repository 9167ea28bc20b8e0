/*
 * Checks the tab-separated export. Its first line names the scope ("all" or a session id), its
 * second is a column header, and each volley row then takes one line. The menu path writes every
 * session and shares the file through a chooser. A direct call with a session id writes only that
 * session's rows and is checked before and after the session exists.
 */
package net.welvera.archerystatsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class ExportTest extends AppTest {
    /**
     * Every column name is followed by a tab, the last one included, so the header line ends with
     * a tab.
     */
    static final String HEADER = "_id\tIDSession\tDate\tDescription\tType\tLocation\tLatitude\tLongitude\tField\tBow\tRange\t"
            + "V1_x\tV1_y\tV1_p\tV2_x\tV2_y\tV2_p\tV3_x\tV3_y\tV3_p\tX1\tX2\tX3\tRatio\t";

    @Test
    public void exportAllWritesEveryVolleyAndShares() throws Exception {
        volley(1, "2024-05-01", "A", "Recurve", "18 m", 10, 9, 8);
        volley(2, "2024-05-02", "B", "Compound", "30 m", 7, 7, 6);
        Activity list = launch().get();
        shadowOf(list).clickMenuItem(R.id.exportall);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent in EXTRA_INTENT, and that intent's EXTRA_STREAM holds
        // the Uri of the written file.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        List<String> lines = Files.readAllLines(new File(uri.getPath()).toPath());
        // Four lines: the scope line, the header, and one line for each of the two volleys.
        assertEquals(4, lines.size());
        assertEquals("all", lines.get(0));
        assertEquals(HEADER, lines.get(1));
        // Columns follow HEADER, so Type ("Training") comes before Location ("Club") even though
        // volley() puts Location first.
        assertTrue(lines.get(2).startsWith("1\t1\t2024-05-01\tA\tTraining\tClub\t"));
        assertTrue(lines.get(3).contains("\tCompound\t30 m\t"));
    }

    @Test
    public void oneSessionOrNoVolleysExportOnlyWhatMatches() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "export.txt");
        volley(1, "2024-05-01", "A", "Recurve", "18 m", 10, 9, 8);
        Activity list = launch().get();
        // Session 2 has no rows yet, so the file holds only the scope line "2" and the header.
        MyApplication.export(list, file, 2);
        assertEquals(List.of("2", HEADER), Files.readAllLines(file.toPath()));

        volley(2, "2024-05-02", "B", "Compound", "30 m", 7, 7, 6);
        // Exporting again overwrites the file instead of appending: three lines, the last being
        // session 2's row with _id 2.
        MyApplication.export(list, file, 2);
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(3, lines.size());
        assertTrue(lines.get(2).startsWith("2\t2\t2024-05-02\tB\t"));
    }
}
