/*
 * Shows the saved sessions in a list fed by a cursor from the shared database, and starts the
 * session screen either for a tapped row or for a new session filled in through a dialog. onCreate
 * reads the stored style before setting the theme, and opens the database only if MyApplication.db
 * has not been set yet. The other screens then use that shared instance. Both openSession and
 * newSession end in startSession, which packs the session id and its fields into the extras the
 * detail screen reads. The list cursor is replaced on every resume, and the action bar also
 * reaches stats, export, the style dialog and the backup screen.
 */
package net.welvera.archerystatsfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.util.Date;

/**
 * The launcher: lists the sessions, newest first, and opens the other screens from the action
 * bar. A session is opened with the fields of its first volley row.
 */
public class SessionsListActivity extends FragmentActivity {
    /**
     * Key of the dark-style flag in the app's shared preferences; onCreate reads it and
     * chooseStyle writes it, and it is false until the user first answers the style dialog.
     */
    static final String PREF_DARK_STYLE = "darkStyle";

    /**
     * Created once in onCreate over getSessions(); onResume swaps in a fresh cursor, so the
     * adapter outlives each query it shows.
     */
    SessionsCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loaded before setTheme and super.onCreate, because a theme has to be in place before the
        // activity builds its views.
        MyApplication.darkStyle = getSharedPreferences(MyApplication.PREFS_NAME, MODE_PRIVATE)
                .getBoolean(PREF_DARK_STYLE, false);
        setTheme(MyApplication.getTemplate());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sessions_list);
        // MyApplication.db is shared by every screen; the test base sets it to null so that this
        // branch runs again as on a fresh install.
        if (MyApplication.db == null) {
            MyApplication.db = new MyDB(getApplicationContext());
            MyApplication.db.open();
        }
        adapter = new SessionsCursorAdapter(this, MyApplication.db.getSessions());
        ListView lv = (ListView) findViewById(R.id.sessions_list);
        lv.setAdapter(adapter);
        // The row id supplied by the cursor adapter is used as the session id and narrowed to int
        // before the session's first row is looked up.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSession((int) id);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sessions saved, edited or restored on the other screens show up on return.
        adapter.changeCursor(MyApplication.db.getSessions());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.layout.sessions_actions, menu);
        return true;
    }

    /**
     * Each handled item returns true to consume the click; any other id, such as the home button,
     * falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The export-all branch calls the two-argument export, which writes every volley to
        // ArcheryStats.txt in the app's external files directory and then offers it through a
        // chooser.
        if (id == R.id.abForwardHoloLight)
            newSession();
        else if (id == R.id.stats)
            startActivity(new Intent(this, StatsAChartEngine.class));
        else if (id == R.id.exportall)
            MyApplication.export(this, new File(getExternalFilesDir(null), "ArcheryStats.txt"));
        else if (id == R.id.settings)
            chooseStyle();
        else if (id == R.id.dbconnect)
            startActivity(new Intent(this, DropBoxBackup.class));
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * The descriptive fields are stored on each volley row, so one row, limited by the "1"
     * argument, is enough to rebuild the session. With no ORDER BY, that row is whichever one
     * SQLite returns first. A session appears in the list only once it has a saved volley, so the
     * cursor is expected to hold a row here.
     */
    void openSession(int session) {
        Cursor c = MyDB.mDb.query(MyDB.Volleies.MetaData._TABLE, null,
                MyDB.Volleies.MetaData.IDSession_KEY + " = ?", new String[]{String.valueOf(session)},
                null, null, null, "1");
        c.moveToFirst();
        startSession(session, c.getString(c.getColumnIndex(MyDB.Volleies.MetaData.Date_KEY)),
                c.getString(c.getColumnIndex(MyDB.Volleies.MetaData.Description_KEY)),
                c.getString(c.getColumnIndex(MyDB.Volleies.MetaData.Location_KEY)),
                c.getString(c.getColumnIndex(MyDB.Volleies.MetaData.Type_KEY)),
                c.getString(c.getColumnIndex(MyDB.Volleies.MetaData.Bow_KEY)),
                c.getString(c.getColumnIndex(MyDB.Volleies.MetaData.Field_KEY)),
                c.getString(c.getColumnIndex(MyDB.Volleies.MetaData.Range_KEY)));
        // Closed once the values have been copied out as Strings, which remain valid after the
        // cursor is gone.
        c.close();
    }

    /** date is yyyy-MM-dd, as stored in Volleies. */
    void startSession(int session, String date, String description, String place, String type,
                      String bow, String field, String range) {
        // Extras are keyed by the SessionsDetailFragment constants, so the detail screen reads
        // back exactly what is put here.
        Intent intent = new Intent(this, SessionsDetailActivity.class);
        // Stored as an int extra; readers must use getIntExtra, as the tests do, or they get the
        // default value.
        intent.putExtra(SessionsDetailFragment.ARG_ITEM_ID, session);
        intent.putExtra(SessionsDetailFragment.ARG_DATE, date);
        intent.putExtra(SessionsDetailFragment.ARG_DESCRIPTION, description);
        intent.putExtra(SessionsDetailFragment.ARG_PLACE, place);
        intent.putExtra(SessionsDetailFragment.ARG_TYPE, type);
        intent.putExtra(SessionsDetailFragment.ARG_BOW, bow);
        intent.putExtra(SessionsDetailFragment.ARG_FIELD, field);
        intent.putExtra(SessionsDetailFragment.ARG_RANGE, range);
        startActivity(intent);
    }

    /** The session gets its rows, and so its place in the list, with its first saved volley. */
    void newSession() {
        // A plain Dialog over the session_info layout; its views are looked up through the dialog,
        // not through the activity.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.session_info);
        dialog.setTitle(getString(R.string.newsession));
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The views are still read after dismiss below, because dismissing hides the
                // dialog without discarding its widgets.
                DatePicker dp = (DatePicker) dialog.findViewById(R.id.date);
                dialog.dismiss();
                // The id comes from getNextSessionId, e.g. 5 when the highest stored session is 4.
                // Date takes the year minus 1900 and a zero-based month, like DatePicker, so the
                // month passes unchanged: May 1st 2024 is (2024, 4, 1), which becomes Date(124, 4,
                // 1) and the string "2024-05-01".
                startSession(MyApplication.db.getNextSessionId(),
                        Utilities.dateToDbString(new Date(dp.getYear() - 1900, dp.getMonth(), dp.getDayOfMonth())),
                        ((EditText) dialog.findViewById(R.id.description)).getText().toString(),
                        ((EditText) dialog.findViewById(R.id.place)).getText().toString(),
                        ((Spinner) dialog.findViewById(R.id.type)).getSelectedItem().toString(),
                        ((Spinner) dialog.findViewById(R.id.bow)).getSelectedItem().toString(),
                        ((Spinner) dialog.findViewById(R.id.field)).getSelectedItem().toString(),
                        ((Spinner) dialog.findViewById(R.id.range)).getSelectedItem().toString());
            }
        });
        // Cancel only closes the dialog; no id is reserved and nothing is written.
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** Yes turns the dark style on, no turns it off; the choice is kept and the screen redrawn. */
    void chooseStyle() {
        // One listener serves both buttons, and which tells them apart.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.darkStyle = which == DialogInterface.BUTTON_POSITIVE;
                // commit() writes synchronously, so the value is on disk before recreate() runs
                // onCreate, which reads it back.
                getSharedPreferences(MyApplication.PREFS_NAME, MODE_PRIVATE).edit()
                        .putBoolean(PREF_DARK_STYLE, MyApplication.darkStyle).commit();
                // recreate() runs onCreate again, and that is where the new theme gets applied.
                recreate();
            }
        };
        // The dialog has no neutral button, and a dismissal by back or outside touch calls neither
        // button, so it leaves the style unchanged.
        new AlertDialog.Builder(this).setTitle(R.string.dark_style).setMessage(R.string.dark_style_description)
                .setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, listener).show();
    }
}
