/*
 * Lets the user link a Dropbox account, then copy the app's SQLite file ArcheryStats.db to the
 * Dropbox root as a backup, or copy it back over the local file to restore it. The shared database
 * MyApplication.db is closed before each copy so the file is not in use, and each exit path of
 * backup and restore reopens it. onResume picks the linked or unlinked view from the account
 * manager's state. onActivityResult handles the return from the link screen that the link button
 * starts.
 */
package net.welvera.archerystatsfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DropBoxBackup extends FragmentActivity {

    /**
     * Credentials handed to DbxAccountManager.getInstance in onCreate.
     */
    private static final String appKey = "YOUR_DROPBOX_APP_KEY";
    private static final String appSecret = "YOUR_DROPBOX_APP_SECRET";

    /**
     * Request code passed to startLink; onActivityResult uses it to tell the Dropbox link result
     * apart from other results, which go to the superclass.
     */
    private static final int REQUEST_LINK_TO_DBX = 0;

    private DbxAccountManager mDbxAcctMgr;
    private Button mLinkButton;
    private Button mBackup;
    private Button mRestore;
    private TextView mTestOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_connect);

        mTestOutput = (TextView) findViewById(R.id.test_output);
        mLinkButton = (Button) findViewById(R.id.link_button);
        mBackup=(Button) findViewById(R.id.backup);
        mRestore=(Button) findViewById(R.id.restore) ;

        mLinkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickLinkToDropbox();
            }
        });

        // Set in onCreate so it is ready before onResume, which the activity lifecycle calls
        // afterwards and which reads it.
        mDbxAcctMgr = DbxAccountManager.getInstance(getApplicationContext(), appKey, appSecret);
        mBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backup();
            }
        });

        mRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restore();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on returning from the link screen, so the view reflects a newly
        // linked account.
        if (mDbxAcctMgr.hasLinkedAccount()) {
            showLinkedView();
            doDropboxTest();
        } else {
            showUnlinkedView();
        }
    }

    private void showLinkedView() {
        mLinkButton.setVisibility(View.GONE);
        mTestOutput.setVisibility(View.VISIBLE);
        mBackup.setVisibility(View.VISIBLE);
        mRestore.setVisibility(View.VISIBLE);
    }

    private void showUnlinkedView() {
        mLinkButton.setVisibility(View.VISIBLE);
        mTestOutput.setVisibility(View.GONE);
        // INVISIBLE keeps the space of the backup and restore buttons in the layout, while GONE
        // removes the output text entirely.
        mBackup.setVisibility(View.INVISIBLE);
        mRestore.setVisibility(View.INVISIBLE);
    }

    private void onClickLinkToDropbox() {
        mDbxAcctMgr.startLink(this, REQUEST_LINK_TO_DBX);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LINK_TO_DBX) {
            // Any result other than RESULT_OK, including the user backing out, shows the failure
            // text.
            if (resultCode == Activity.RESULT_OK) {
                doDropboxTest();
            } else {
                mTestOutput.setText("Link to Dropbox failed or was cancelled.");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void doDropboxTest() {
    }

    /**
     * Returns true once the local file has been written to the remote path; on a DbxException or
     * IOException it shows the error in a toast, reopens the database and returns false.
     */
    public boolean backup(){
        // The database is closed first so the copied file is not being written to; every return
        // below reopens it.
        try {
            // Creer DbxFileSystem et DbxFile pr interragir avec Dropbox
            MyApplication.db.close();
            final DbxPath dbRemotePath = new DbxPath(DbxPath.ROOT, "ArcheryStats.db");
            File db = getApplicationContext().getDatabasePath("ArcheryStats.db");

            DbxFileSystem dbxFs = DbxFileSystem.forAccount(mDbxAcctMgr.getLinkedAccount());

            // The old backup is deleted so that create makes the new backup in its place rather
            // than meeting an existing file.
            if (dbxFs.exists(dbRemotePath))
                dbxFs.delete(dbRemotePath);

            DbxFile dbRemoteFile = dbxFs.create(dbRemotePath);
            try {
                dbRemoteFile.writeFromExistingFile(db, false);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                MyApplication.db.open();
                return false;
            } finally {
                // Runs on success and on the IOException path, so the remote file is closed either
                // way.
                dbRemoteFile.close();
            }

        } catch (DbxException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            MyApplication.db.open();
            return false;
        }
        Toast.makeText(getApplicationContext(), getText(R.string.backup_ok), Toast.LENGTH_SHORT).show();
        MyApplication.db.open();
        return true;
    }

        public boolean restore(){
            // The database is closed before the try, so every path, including the early return
            // when no backup exists, must reopen it.
            MyApplication.db.close();
            try {
                // Creer DbxFileSystem et DbxFile pr interragir avec Dropbox
                final DbxPath dbRemotePath = new DbxPath(DbxPath.ROOT, "ArcheryStats.db");
                File dbLocal = getApplicationContext().getDatabasePath("ArcheryStats.db");

                DbxFileSystem dbxFs = DbxFileSystem.forAccount(mDbxAcctMgr.getLinkedAccount());
                // With no remote backup the local file is left untouched and false is returned.
                if(!dbxFs.exists(dbRemotePath)) {
                    Toast.makeText(getApplicationContext(),"Backup not found", Toast.LENGTH_SHORT).show();
                    MyApplication.db.open();
                    return false;
                }

                // The copy goes to a file beside the database; the database is replaced only once
                // the whole copy is written, so a failed restore leaves it as it was.
                File dbCopy = new File(dbLocal.getPath() + ".restore");

                DbxFile dbRemoteFile = dbxFs.open(dbRemotePath);
                BufferedInputStream in = null;
                BufferedOutputStream out = null;
                try {
                    in = new BufferedInputStream(dbRemoteFile.getReadStream());
                    out = new BufferedOutputStream(new FileOutputStream(dbCopy));
                    int length = 0;
                    byte[] buffer = new byte[4096];
                    // read returns -1 at end of stream, which ends the loop; each chunk of up to
                    // 4096 bytes is written out as it is read.
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    MyApplication.db.open();
                    return false;
                } finally {
                    dbRemoteFile.close();
                    // out is closed before in so its buffered bytes reach dbCopy. An IOException
                    // thrown while closing goes to the outer catch below.
                    if (out != null) out.close();
                    if (in != null) in.close();
                }
                // The old database file is removed before the rename, then renameTo moves the
                // finished copy into its place; a false result becomes an IOException handled by
                // the catch below.
                if (dbLocal.exists())
                    dbLocal.delete();
                if (!dbCopy.renameTo(dbLocal))
                    throw new IOException("Cannot replace " + dbLocal);

            } catch (DbxException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                MyApplication.db.open();
                return false;
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                MyApplication.db.open();
                return false;
            }
            Toast.makeText(getApplicationContext(), getString(R.string.restore), Toast.LENGTH_SHORT).show();
            // Reopening runs MyDB.open, so getWritableDatabase upgrades a restored file with an
            // older schema version and createIfNotExists adds the Volleies table if the file lacks
            // it.
            MyApplication.db.open();
            MyApplication.db.getSessions();
        return true;
    }


}
