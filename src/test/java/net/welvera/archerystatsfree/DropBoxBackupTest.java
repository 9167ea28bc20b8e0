/*
 * Checks the backup screen's backup and restore buttons against the local database, as seen
 * through the sessions list. Before each test, two one-row sessions are seeded, the backup screen
 * is opened from the list's menu, and its link button is pressed. Each test then presses backup or
 * restore and counts the list's rows after a requery. The backup is expected under the app's files
 * directory at dropbox/ArcheryStats.db.
 */
package net.welvera.archerystatsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DropBoxBackupTest extends AppTest {
    /**
     * The launcher is kept live so that sessionsShown can requery it after the database changes.
     */
    ActivityController<? extends Activity> list;
    ActivityController<DropBoxBackup> backup;

    /** Two sessions; the backup screen opened from the list and linked as a user does. */
    @Before
    public void linkedBackupScreen() throws Exception {
        // Two distinct session ids with one row each, so the list starts at 2.
        volley(1, "2024-05-01", "A", "Recurve", "18 m", 10, 9, 8);
        volley(2, "2024-05-02", "B", "Recurve", "18 m", 7, 7, 6);
        list = launch();
        shadowOf(list.get()).clickMenuItem(R.id.dbconnect);
        // Built from the intent the list recorded, so the screen starts as it would from the menu.
        backup = Robolectric.buildActivity(DropBoxBackup.class, shadowOf(list.get()).getNextStartedActivity()).setup();
        // Before linking, only the link button is shown and the backup button is invisible.
        assertEquals(View.VISIBLE, backup.get().findViewById(R.id.link_button).getVisibility());
        assertEquals(View.INVISIBLE, backup.get().findViewById(R.id.backup).getVisibility());
        backup.get().findViewById(R.id.link_button).performClick();
        // The pause and resume stands for returning from linking; after it, the link button is
        // expected to be gone.
        backup.pause().resume();
        assertEquals(View.GONE, backup.get().findViewById(R.id.link_button).getVisibility());
    }

    /**
     * The pause and resume runs the list's onResume, whose changeCursor requeries; without it the
     * count would reflect the old cursor.
     */
    int sessionsShown() {
        list.pause().resume();
        return ((ListView) list.get().findViewById(R.id.sessions_list)).getCount();
    }

    @Test
    public void restoreBringsBackWhatWasBackedUp() {
        backup.get().findViewById(R.id.backup).performClick();
        assertEquals(backup.get().getString(R.string.backup_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "dropbox/ArcheryStats.db").exists());

        // The row is deleted directly on the database, so only the requery in sessionsShown can
        // show the change: 2 sessions become 1.
        MyDB.mDb.delete("Volleies", "IDSession = ?", new String[]{"2"});
        assertEquals(1, sessionsShown());
        // Restoring the backup made above brings session 2 back, and both the list and
        // getSessionCount report 2.
        backup.get().findViewById(R.id.restore).performClick();
        assertEquals(backup.get().getString(R.string.restore), ShadowToast.getTextOfLatestToast());
        assertEquals(2, sessionsShown());
        assertEquals(2, MyApplication.db.getSessionCount());
    }

    @Test
    public void restoreThatCannotReadTheBackupKeepsTheLocalDatabase() {
        // mkdirs puts a directory where the backup file belongs, so the path exists but cannot be
        // read as a database.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "dropbox/ArcheryStats.db").mkdirs());
        backup.get().findViewById(R.id.restore).performClick();
        // The failure toast names the file, and the two local sessions stay as they were.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ArcheryStats.db"));
        assertEquals(2, sessionsShown());
    }

    @Test
    public void restoreWithoutBackupKeepsTheLocalDatabase() {
        // With nothing at the backup path, restore reports it and leaves the database untouched.
        backup.get().findViewById(R.id.restore).performClick();
        assertEquals("Backup not found", ShadowToast.getTextOfLatestToast());
        assertEquals(2, sessionsShown());
    }
}
