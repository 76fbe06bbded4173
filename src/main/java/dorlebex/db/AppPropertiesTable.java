/*
 * Stores properties as key/value text rows in one SQLite table whose key column is the primary
 * key, so writing an existing key replaces its row. insertAppProperties writes each member of a
 * JSON container as its own row, and loadAppProperties rebuilds one JSON object from all rows.
 * insertProperty and loadProperty instead keep a whole JSON object serialized as text under one
 * key. Every operation holds the lock shared through BaseTable, retains the database from
 * DatabaseHelper, and releases it in a finally block so the helper's open count returns to where
 * it was.
 */
package dorlebex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sdk.ads.kit.core.tasks.DbTask;
import sdk.ads.kit.core.common.utils.JsonContainer;
import sdk.ads.kit.core.common.utils.Logger;

import java.util.Iterator;

import org.json.JSONObject;

public class AppPropertiesTable extends BaseTable {
    private static final String TABLE = "PropertiesTable";
    private static final String COLUMN_PROPERTY_KEY = "COLUMN_PROPERTY_KEY";
    private static final String COLUMN_PROPERTY_VALUE = "COLUMN_PROPERTY_VALUE";

    private final String tag = AppPropertiesTable.class.getName();

    public AppPropertiesTable(DatabaseHelper db, Object lock) {
        super(db, lock);
    }

    /**
     * create the Table
     */
    public static synchronized void createTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        // Builds "CREATE TABLE PropertiesTable(COLUMN_PROPERTY_KEY TEXT PRIMARY KEY
        // ,COLUMN_PROPERTY_VALUE TEXT)"; the primary key is what lets the replace-on-conflict
        // inserts overwrite by key.
        String createTable = "CREATE TABLE " + TABLE + "(" + COLUMN_PROPERTY_KEY + " TEXT PRIMARY KEY " + "," +
                COLUMN_PROPERTY_VALUE + " TEXT)";
        db.execSQL(createTable);
    }

    /**
     * upgrade the Table between database versions; nothing to do.
     */
    public static synchronized void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Loads all stored properties into a JsonContainer, or null when there are none.
     */
    public synchronized JsonContainer loadAppProperties() {
        // Null is returned when there is no helper; otherwise the result is whatever execute()
        // returns, which doWork leaves null for an empty table or a failed query.
        JsonContainer result = null;
        if (database == null) {
            return result;
        }
        synchronized (lock) {
            result = new DbTask<Void, JsonContainer>() {

                @Override
                public JsonContainer doWork(Void v) {
                    Cursor cursor = null;
                    JsonContainer cursorResult = null;

                    try {
                        // Each retain raises the helper's open count and opens the database on the
                        // first one, so it must be balanced by the release in finally.
                        SQLiteDatabase db =database.retainDatabase(true);
                        cursor= db.query(TABLE,null,null,null,null,null,null);

                        // Each row becomes one string member; rows (a,"1") and (b,"{\"x\":2}")
                        // load as {"a":"1","b":"{\"x\":2}"}, so objects written by insertProperty
                        // come back as strings, not nested objects.
                        if (cursor != null && cursor.getCount() > 0) {
                                JSONObject joRes = new JSONObject();
                                cursor.moveToFirst();
                                do {
                                    String key = cursor.getString(cursor.getColumnIndex(COLUMN_PROPERTY_KEY));
                                    String value = cursor.getString(cursor.getColumnIndex(COLUMN_PROPERTY_VALUE));
                                    joRes.put(key, value);
                                } while (cursor.moveToNext());
                                cursorResult = new JsonContainer(joRes);
                            }

                    } catch (Exception e) {
                        Logger.error(tag, "Error when trying to load app properties: " + e.getMessage());
                    }finally {
                        // Released in finally so the cursor is closed and the open count drops
                        // on every path.
                        if (cursor != null) {
                            cursor.close();
                        }
                        database.retainDatabase(false);
                    }

                    logOperation(Operation.LOAD,"loadAppProperties",TABLE,0);

                    return cursorResult;
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

            }.execute();
        }

        return result;
    }


    public synchronized void insertAppProperties(final JsonContainer settings)  {
        if (database == null) {
            return;
        }

        // A null container, a container without an object, or an empty object returns before the
        // database is opened or a transaction begun.
        if (settings == null || settings.getJsonObject() == null || settings.getJsonObject().length() <= 0) {
            return;
        }

        synchronized (lock) {
            new DbTask<Void, Void>() {

                @Override
                public Void doWork(Void v) {
                    SQLiteDatabase db = null;
                    int affectedRows = 0;
                    try {
                        db = database.retainDatabase(true);
                        db.beginTransaction();

                        // One ContentValues is reused for every key; both columns are overwritten
                        // on each pass, so nothing carries over from the previous key.
                        ContentValues cv = new ContentValues();

                        JSONObject jObject=settings.getJsonObject();
                        Iterator<String> keys = jObject.keys();

                        int result = -1; // -1 means the insert failed

                        while (keys.hasNext())
                        {
                            String key = keys.next();
                            cv.put(COLUMN_PROPERTY_KEY, key);
                            // getString turns non-string values into text, so 5 is stored as "5"
                            // and a nested object as its JSON text.
                            cv.put(COLUMN_PROPERTY_VALUE, jObject.getString(key));

                            // Replace-on-conflict overwrites an existing row with the same key; a
                            // failed insert returns -1, so {"a":"1","b":"2"} stored cleanly gives
                            // affectedRows 2.
                            result = (int) db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

                            if (result != -1) {
                                affectedRows++;
                            }
                        }

                        // All rows share one transaction; if anything in the loop throws,
                        // setTransactionSuccessful is skipped and endTransaction rolls back every
                        // row of this call.
                        db.yieldIfContendedSafely();
                        db.setTransactionSuccessful();

                    } catch (Throwable t) {
                        Logger.error(tag, "Error when trying to insert app properties : " + t.getMessage());
                    } finally {
                        // endTransaction runs only while a transaction is open, which also covers
                        // a failure in retainDatabase or beginTransaction before one started.
                        if (db != null && db.inTransaction()) {
                            db.endTransaction();
                        }
                        database.retainDatabase(false);
                    }

                    logOperation(Operation.INSERT,"insertAppProperties",TABLE,affectedRows);

                    return null;
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            }.execute();
        }
    }


    public synchronized void insertProperty(final String key, final JSONObject jsonObject) {
        if (database == null) {
            return;
        }

        if (jsonObject == null){
            return;
        }

        if (key == null){
            return;
        }
        synchronized (lock) {

            SQLiteDatabase db = null;

            try {
                db = database.retainDatabase(true);
                db.beginTransaction();

                ContentValues cv = new ContentValues();

                cv.put(COLUMN_PROPERTY_KEY, key);
                // The whole object is kept as its JSON text under one key, replacing any earlier
                // value; loadProperty parses it back.
                cv.put(COLUMN_PROPERTY_VALUE, jsonObject.toString());
                db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);


                db.yieldIfContendedSafely();
                db.setTransactionSuccessful();

            } catch (Throwable t) {
                Logger.error(tag, "Error when trying to insert properties : " + t.getMessage());
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                database.retainDatabase(false);

            }

            logOperation(Operation.INSERT,"insertProperties",TABLE,0);
        }
    }


    public synchronized JSONObject loadProperty(String key) {
        JSONObject jsonObject=null;
        String value = null;
        if (database == null) {
            return jsonObject;
        }
        if (key == null){
            return jsonObject;
        }
        synchronized (lock) {

            Cursor cursor = null;

            try {
                SQLiteDatabase db = database.retainDatabase(true);
                // The key is a bound argument, so keys containing quotes are matched literally.
                String selection = COLUMN_PROPERTY_KEY + "=?";
                String[] selectionArgs = new String[]{key };
                cursor = db.query(TABLE, null, selection, selectionArgs, null, null, null);
                // The key is the primary key, so at most one row matches; text that is not a JSON
                // object makes the constructor throw, which is logged and yields null.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int propindex = cursor.getColumnIndex(COLUMN_PROPERTY_VALUE);
                    value = cursor.getString(propindex);
                    jsonObject = new JSONObject(value);
                }


            } catch (Exception e) {
                Logger.error(tag, "Error when trying to load properties: " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                database.retainDatabase(false);
            }

            logOperation(Operation.LOAD,"loadProperties",TABLE,0);

            return jsonObject;
        }
    }
}
