/*
 * Owns the SQLite file, the lock object handed to both table objects, and a count of current users
 * of the open database. Table code calls retainDatabase(true) before its work and
 * retainDatabase(false) after, so the first user opens the database and the last one to release
 * closes it. On first creation, table setup is delegated to the two table classes.
 */
package dorlebex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import sdk.ads.kit.core.common.utils.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "DORLEBEX_SDK_DATATBASE_1";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private SQLiteDatabase db;
    private int openCount;

    protected final Object lock = new Object();

    private AppPropertiesTable appProperties;
    private InstallEventTable installEvents;

    /**
     * Synchronized so that two threads making the first call cannot each create a helper; later
     * calls return the same one.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        initTables();
    }

    private void initTables() {
        // Both tables receive the same lock, so their guarded operations exclude each other.
        installEvents = new InstallEventTable(this, lock);
        appProperties = new AppPropertiesTable(this, lock);
    }

    /**
     * Reference-counted access: true opens the database on first use, false closes it when the last user releases it.
     */
    public synchronized SQLiteDatabase retainDatabase(boolean retain) {
        // Two retains raise the count to 2 and only the first opens; one release leaves 1 and the
        // database open; the second reaches 0 and closes it. A release at 0 stays at 0.
        if (retain) {
            openCount++;

            if (openCount == 1) {
                try {
                    db = getWritableDatabase();
                } catch (Exception e) {
                    Logger.error(TAG, "Error when trying to open database: " + e.getMessage());
                }
            }
        } else {
            if (openCount > 0) {
                openCount--;
            }
            if (openCount == 0) {
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Error when trying to close database: " + e.getMessage());
                }
            }
        }
        // After a close the field still holds the closed database, and it is null until an open
        // has succeeded.
        return db;
    }



    public AppPropertiesTable getAppProperties() {
        return appProperties;
    }

    public InstallEventTable getInstallEvents() {
        return installEvents;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        InstallEventTable.createTable(db);
        AppPropertiesTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        InstallEventTable.upgradeTable(db, oldVersion, newVersion);
        AppPropertiesTable.upgradeTable(db, oldVersion, newVersion);
    }
}
