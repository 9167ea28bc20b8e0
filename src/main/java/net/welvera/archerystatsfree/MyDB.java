/*
 * Wraps the app's SQLite file ArcheryStats.db, which holds one table, Volleies, and runs the
 * queries that total its rows per session. open must be called before any query: it gets the
 * writable database from DbHelper, which upgrades older schema versions, stores it in the static
 * mDb and then creates the table if it is missing. Tables extend _table, whose generic fetch,
 * insert, update, delete and count all go through that shared handle; subclasses supply only the
 * table name, default order and CREATE statement.
 */
package net.welvera.archerystatsfree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class MyDB {
    /**
     * Shared by every _table instance and query method; it is null until open runs, and after
     * close it refers to a closed database until open runs again.
     */
    static SQLiteDatabase mDb;

    /**
     * The same file name that DropBoxBackup copies to and from Dropbox.
     */
    private final String DB_NAME = "ArcheryStats.db";
    /**
     * Raising this makes the next open call DbHelper.onUpgrade with the older version stored in
     * the file.
     */
    private final static int DB_VERSION = 5;

    Context mContext;

    DbHelper mDbHelper;

    ////// Tables - static classes ///////////////////////////////////////////////
    public static abstract class _table {
        /**
         * An SQLException from the statement is printed and ignored, so open still returns true.
         */
        void createIfNotExists() {
            try {
                mDb.execSQL(CREATE_TABLE());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        public Cursor fetch() {
            return mDb.query(_TABLE(), null, null, null, null, null, _DEFAULT_ORDER());
        }

        /**
         * The where text goes into the query as written, for example IDSession = 3 from
         * MyApplication.export; an empty string fetches every row. Rows come back in the
         * subclass's default order.
         */
        public Cursor fetch(String where) {
            return where.equals("") ?
                    mDb.query(_TABLE(), null, null, null, null, null, _DEFAULT_ORDER())
                    : mDb.query(_TABLE(), null, where, null, null, null, _DEFAULT_ORDER());
        }

        /**
         * Matches one row by its _id, in no set order.
         */
        public Cursor fetch(long id) {
            return mDb.query(_TABLE(), null, " _id = " + id, null, null, null, null);
        }

        /**
         * Returns the new row id; unlike insert, insertOrThrow throws SQLException when the insert
         * fails instead of returning -1.
         */
        public long insert(ContentValues cv) {
            return mDb.insertOrThrow(_TABLE(), null, cv);
        }

        /**
         * Returns the number of rows changed, 0 if no row has that id.
         */
        public long update(long id, ContentValues cv) {
            return mDb.update(_TABLE(), cv, " _id = " + id, null);
        }

        public long delete(long selectedId) {
            return mDb.delete(_TABLE(), " _id = " + selectedId, null);
        }

        /**
         * COUNT(*) without GROUP BY yields exactly one row, so reading column 0 after moveToFirst
         * gives the count, 0 for an empty table.
         */
        int getCount() {
            int n=0;
            String sql = "SELECT COUNT(*) FROM " + _TABLE() ;
            Cursor c = mDb.rawQuery(sql, null);
            c.moveToFirst();
            n = c.getInt(0);
            c.close();
            return n;
        }

        abstract String _TABLE();

        abstract String _DEFAULT_ORDER();

        /**
         * Runs on every open, which is why the Volleies statement uses IF NOT EXISTS.
         */
        abstract String CREATE_TABLE();

        abstract class MetaData {
        }
    }

    /**
     * Each row carries a session id, date, description and place details plus a set of integer
     * columns. getSessions and getTotsBySession add up its V1_p, V2_p and V3_p columns, and
     * getSessions also adds up X1, X2 and X3.
     */
    public static final class Volleies extends _table {

        public static final class MetaData {
            public static final String _TABLE = "Volleies";
            public static final String ID_KEY = "_id";
            public static final String IDSession_KEY = "IDSession";
            public static final String Date_KEY = "Date";
            public static final String Description_KEY = "Description";
            public static final String Type_KEY = "Type";
            public static final String Location_KEY = "Location";
            public static final String Latitude_KEY = "Latitude";
            public static final String Longitude_KEY = "Longitude";
            public static final String Field_KEY = "Field";
            public static final String Bow_KEY = "Bow";
            public static final String Range_KEY = "Range";
            public static final String Ratio_KEY = "Ratio";
            public static final String V1_x = "V1_x";
            public static final String V1_y = "V1_y";
            public static final String V1_p = "V1_p";
            public static final String V2_x = "V2_x";
            public static final String V2_y = "V2_y";
            public static final String V2_p = "V2_p";
            public static final String V3_x = "V3_x";
            public static final String V3_y = "V3_y";
            public static final String V3_p = "V3_p";
            public static final String X1 = "X1";
            public static final String X2 = "X2";
            public static final String X3 = "X3";
        }

        public Volleies() {
        }

        String _TABLE() {
            return MetaData._TABLE;
        }

        String _DEFAULT_ORDER() { return MetaData.Date_KEY ; }

        /**
         * Every column is NOT NULL with a default, so an insert may leave any column out. The
         * columns that onUpgrade adds appear here too, so a new file gets the version 5 layout at
         * once.
         */
        String CREATE_TABLE() {

            return "CREATE TABLE IF NOT EXISTS "
                    + MetaData._TABLE + " ( "
                    + MetaData.ID_KEY + " integer primary key, "
                    + MetaData.IDSession_KEY + " integer default 0 not null, "
                    + MetaData.Date_KEY + " datetime default '' not null, "
                    + MetaData.Description_KEY + " varchar(255) default '' not null,"
                    + MetaData.Type_KEY + " varchar(50) default '' not null, "
                    + MetaData.Location_KEY + " varchar(255) default '' not null, "
                    + MetaData.Latitude_KEY + " double default 0 not null, "
                    + MetaData.Longitude_KEY + " double default 0 not null, "
                    + MetaData.Field_KEY + " varchar(50) default '' not null, "
                    + MetaData.Bow_KEY + " varchar(50) default '' not null, "
                    + MetaData.Range_KEY + " varchar(50) default '' not null, "

                    + MetaData.V1_x + " integer default 0 not null, "
                    + MetaData.V1_y + " integer default 0 not null, "
                    + MetaData.V1_p + " integer default 0 not null, "
                    + MetaData.V2_x + " integer default 0 not null, "
                    + MetaData.V2_y + " integer default 0 not null, "
                    + MetaData.V2_p + " integer default 0 not null, "
                    + MetaData.V3_x + " integer default 0 not null, "
                    + MetaData.V3_y + " integer default 0 not null, "
                    + MetaData.V3_p + " integer default 0 not null, "

                    + MetaData.X1 + " integer default 0 not null, "
                    + MetaData.X2 + " integer default 0 not null, "
                    + MetaData.X3 + " integer default 0 not null, "
                    + MetaData.Ratio_KEY + " double default 0 not null "
                    + ");";
        }

    } // Volleies

    ////////////////////////////////////////////////////////////////////


////// USING //////////////

    Volleies volleies;

    public MyDB(Context ctx) {
        mContext = ctx;

        // Only builds the helper; no file is opened until open.
        mDbHelper = new DbHelper(ctx, DB_NAME, null, DB_VERSION);
    }

    // MyDB.DbHelper
    private class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Left empty because open creates the Volleies table after getting the database, for new
         * and existing files alike.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * Each block adds the columns of one schema step, and a file runs every block newer than
         * its version. A version 3 file gets X1, X2 and X3, then Ratio; a version 1 file gets all
         * seven columns in order.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 2) {
                String sql = "ALTER TABLE " + Volleies.MetaData._TABLE + " ADD " + Volleies.MetaData.Field_KEY + " varchar(50) default '' not null ";
                db.execSQL(sql);

                sql = "ALTER TABLE " + Volleies.MetaData._TABLE + " ADD " + Volleies.MetaData.Bow_KEY + " varchar(50) default '' not null ";
                db.execSQL(sql);

                sql = "ALTER TABLE " + Volleies.MetaData._TABLE + " ADD " + Volleies.MetaData.Range_KEY + " varchar(50) default '' not null ";
                db.execSQL(sql);
            }
            if (oldVersion < 4) {
                String sql = "ALTER TABLE " + Volleies.MetaData._TABLE + " ADD " + Volleies.MetaData.X1 + " integer default 0 not null ";
                db.execSQL(sql);
                sql = "ALTER TABLE " + Volleies.MetaData._TABLE + " ADD " + Volleies.MetaData.X2 + " integer default 0 not null ";
                db.execSQL(sql);
                sql = "ALTER TABLE " + Volleies.MetaData._TABLE + " ADD " + Volleies.MetaData.X3 + " integer default 0 not null ";
                db.execSQL(sql);
            }
            if (oldVersion < 5) {
                String sql = "ALTER TABLE " + Volleies.MetaData._TABLE + " ADD " + Volleies.MetaData.Ratio_KEY + " double default 0 not null ";
                db.execSQL(sql);
            }
        }
    }

    /**
     * getWritableDatabase creates or upgrades the file before createIfNotExists runs. On an older
     * file the ALTER statements therefore work on the existing table, and CREATE TABLE IF NOT
     * EXISTS then does nothing. A fresh Volleies object is made on each call.
     */
    public boolean open() {
        volleies = new Volleies();
        mDb = mDbHelper.getWritableDatabase();

        volleies.createIfNotExists();

        return true;
    }

    /**
     * Closes the database file, so that it can be copied or replaced; open() opens it again.
     */
    public void close() {
        mDbHelper.close();
    }

    ///// DB Queries ///////////////////////////////////////////////////////////

    public Cursor getSessions(){
        // Returns one row per distinct session id, description and date, newest date first, with
        // ties broken by the higher session id. Aliasing IDSession as _id gives the cursor the _id
        // column that Android's CursorAdapter expects. tot sums the three _p columns over the
        // group, n counts its rows and x sums X1 to X3.
        String sql=
        "SELECT IDSession AS _id, " + Volleies.MetaData.Description_KEY + ", " +
                Volleies.MetaData.Date_KEY + ", " +
                "SUM(V1_p + V2_p + V3_p) AS tot, " +
                "COUNT(*) AS n, " +
                "SUM(X1 + X2 + X3) AS x " +
        "From " + Volleies.MetaData._TABLE +
                " GROUP BY IDSession, " +
                Volleies.MetaData.Description_KEY + ", " +
                Volleies.MetaData.Date_KEY + " " +
        "ORDER BY "+Volleies.MetaData.Date_KEY+" DESC, "+Volleies.MetaData.IDSession_KEY+" DESC ";

        return mDb.rawQuery(sql, null);
    }

    /**
     * One past the highest session id; with a highest id of 7, the next session is 8.
     */
    int getNextSessionId(){
        String sql = "SELECT MAX("+Volleies.MetaData.IDSession_KEY + ")" +
                "From " + Volleies.MetaData._TABLE;
        Cursor c = mDb.rawQuery(sql, null);
        c.moveToFirst();
        int n=c.getInt(0);
        c.close();
        return n+1;
    }

    /**
     * Returns one row holding tot, the sum of V1_p, V2_p and V3_p over the session's rows, and n,
     * their count.
     */
    Cursor getTotsBySession(int session){
        String sql = "SELECT "+
                "SUM(V1_p + V2_p + V3_p) AS tot, " +
                "COUNT(*) AS n " +
                "From " + Volleies.MetaData._TABLE +
                " WHERE " + Volleies.MetaData.IDSession_KEY + " = "+session ;

        return mDb.rawQuery(sql, null);
    }

    /**
     * The number of sessions, counted as the distinct session ids in Volleies; an empty table
     * gives 0.
     */
    int getSessionCount(){
        int res=0;
        String sql = "SELECT COUNT(DISTINCT " + Volleies.MetaData.IDSession_KEY + ") " +
                "FROM " + Volleies.MetaData._TABLE;

        Cursor c = mDb.rawQuery(sql, null);
        if(c.getCount()==0){
            res=0;
            c.close();
        }else {
            c.moveToFirst();

            res = c.getInt(0);
            c.close();
        }
        return res;
    }

    /**
     * Number of Volleies rows whose session id equals session; 0 when there are none.
     */
    int getVolleisCount(int session) {
        int res=0;
        String sql = "SELECT COUNT(*) " +
                "FROM " + Volleies.MetaData._TABLE +
                " WHERE " + Volleies.MetaData.IDSession_KEY + " = " + session;

        Cursor c = mDb.rawQuery(sql, null);
        if (c.getCount() == 0){
            res = 0;
            c.close(); }
        else {
            c.moveToFirst();
            res = c.getInt(0);
            c.close();
        }
        return res;
    }
}
