/*
 * Keeps one install tracking record per package name, with the package name as primary key and the
 * record's JSON form as text. insertRecord replaces any existing row for the package, deleteRecord
 * removes one package or, given null, every row, and loadRecord parses the stored text back into a
 * TrackingEvent. Each operation holds the shared lock and retains the database only for its own
 * duration, releasing it in a finally block.
 */
package dorlebex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sdk.ads.kit.core.common.utils.Logger;
import content.model.TrackingEvent;

public class InstallEventTable extends BaseTable {

    private static final String TABLE = "InstallEventTable";
    private static final String COLUMN_APP_ID = "COLUMN_APP_ID";
    private static final String COLUMN_PARAMS = "COLUMN_PARAMS";


    private final String tag= InstallEventTable.class.getName();

    public InstallEventTable( DatabaseHelper db,Object lock){
        super(db,lock);
    }

    /**
     * create the Table
     */

    public static synchronized void createTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        // The primary key on the app id column makes the replace-on-conflict insert overwrite a
        // package's earlier record instead of adding a second row.
        String createTable = "CREATE TABLE " + TABLE + "(" + COLUMN_APP_ID + " TEXT PRIMARY KEY" + "," +
                COLUMN_PARAMS + " TEXT" + ")";
        db.execSQL(createTable);
    }

    /**
     * upgrade the Table between database versions; nothing to do.
     */
    public static synchronized void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts or replaces the install record.
     *
     * @param records the record to store in the DB.
     */
    public synchronized void  insertRecord(final TrackingEvent records) {

        if (database == null) {
            return;
        }

        if (records == null) {
            return;
        }

        synchronized (lock) {
            SQLiteDatabase db = null;
            int affectedRows = 0;
            try {
                db = database.retainDatabase(true);
                db.beginTransaction();

                ContentValues cv = new ContentValues();

                // The package name is the row key, so two events for the same package leave only
                // the later one.
                cv.put(COLUMN_APP_ID, records.getPackageName());
                cv.put(COLUMN_PARAMS, records.toJson());

                // A failed insert returns -1, so affectedRows is 1 after a stored record and 0
                // otherwise.
                int result = (int) db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

                if (result != -1) {
                    affectedRows++;
                }

                // If anything before this throws, setTransactionSuccessful is skipped and
                // endTransaction in finally rolls the transaction back.
                db.yieldIfContendedSafely();
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error(tag, "Error when trying to insert sdk record data: " + e.getMessage());
            } finally {

                if (db != null) {
                    db.endTransaction();
                }

                database.retainDatabase(false);
            }


            logOperation(Operation.INSERT,"InsertRecord",TABLE,affectedRows);

        }
    }

    public synchronized void deleteRecord(final String appID) {

        if (database == null) {
            return;
        }

        synchronized (lock) {

            // A null id empties the whole table; clearTable locks the same monitor again, which
            // Java allows because the current thread already holds it.
            if(appID==null){
                clearTable(TABLE);
            }
            else {
                SQLiteDatabase db = null;
                int result = 0;
                try {

                    db = database.retainDatabase(true);
                    db.beginTransaction();

                    String whereClause = COLUMN_APP_ID + "=?";
                    String[] whereArgs = new String[]{appID};

                    // Only the row whose key equals appID is removed, so the count is 0 or 1
                    // because the column is the primary key.
                    result = db.delete(TABLE, whereClause, whereArgs);

                    if (result == -1) {
                        result = 0;
                    }

                    db.yieldIfContendedSafely();
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.error(tag, "Error when trying to delete sdk record: " + e.getMessage());
                } finally {

                    if (db != null) {
                        db.endTransaction();
                    }

                    database.retainDatabase(false);
                }

                logOperation(Operation.DELETE,"Delete Install App SDK record",TABLE,result);

            }

        }
    }

    /**
     * Loads the install record for the given app id, or the first record when it is null.
     *
     * @return the record, or null when none is found.
     */

    public synchronized TrackingEvent loadRecord(String packageName){

        TrackingEvent sdkRecord=null;

        if (database == null) {
            return sdkRecord;
        }
        synchronized (lock) {

            Cursor cursor = null;
            int selectResult=0;

            try {
                SQLiteDatabase db = database.retainDatabase(true);
                String selection = null;
                String[] selectionArgs= null;

                // Without a package name the query has no filter and no ORDER BY, so which row
                // comes first is left to SQLite.
                if(packageName!=null) {
                    selection = COLUMN_APP_ID + "=?";
                    selectionArgs = new String[]{packageName};
                }

                cursor = db.query(TABLE,null,selection,selectionArgs,null,null,null);
                if (cursor != null && cursor.getCount() > 0) {

                        // The count of every matching row goes to the log, though only the first
                        // becomes a record.
                        selectResult =cursor.getCount();
                        cursor.moveToFirst();

                        // Only the params column is used to rebuild the record; the key column is
                        // not read back.
                        String settingString = cursor.getString(cursor.getColumnIndex(COLUMN_PARAMS));
                        sdkRecord = new TrackingEvent(settingString);

                }
                if(cursor!=null){
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.error(tag, "Error when trying to load install record: " + e.getMessage());
            } finally {

                database.retainDatabase(false);
            }


            logOperation(Operation.LOAD,"load sdk record",TABLE,selectResult);
        }
        return sdkRecord;
    }
}
