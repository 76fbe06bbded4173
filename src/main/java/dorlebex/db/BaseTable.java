/*
 * Base for the table classes: holds the database helper and the lock object shared between tables,
 * formats debug log lines for table operations, and deletes every row of a named table under that
 * lock.
 */
package dorlebex.db;

import sdk.ads.kit.core.common.utils.Logger;
import sdk.ads.kit.core.common.utils.SdkConfig;

public class BaseTable {
    protected final Object lock;
    protected DatabaseHelper database;

    public BaseTable(DatabaseHelper dh, Object locker) {
        this.database = dh;
        this.lock = locker;
    }

    public static void logOperation(Operation op, String caller, String tableName, int affectedRows) {
        // Nothing is built or logged unless logs are enabled; INSERT with caller "x", table "T"
        // and 2 rows gives "KD (x)  : Inserted [2] items into TDB Table".
        if (!SdkConfig.logsEnabled) {
            return;
        }
        String message ="";
        switch (op) {
            case INSERT:
                message = "KD (" + caller + ")  : Inserted [" + affectedRows + "] items into " + tableName + "DB Table";
                break;
            case UPDATE:
                message = "KD (" + caller + ") :  Updated [" + affectedRows + "] items at " + tableName + "DB Table";
                break;
            case DELETE:
                message = "KD (" + caller + ") :  Deleted [" + affectedRows + "] items from " + tableName + "DB Table";
                break;
            case LOAD:
                message = "KD (" + caller + ") :  Loaded [" + affectedRows + "] items from " + tableName + "DB Table";
                break;
        }

        Logger.debug("Dorlebex DataBase Print Log",message);
    }

    /**
     * Kind of table operation reported by logOperation.
     */
    public enum Operation {
        INSERT, UPDATE, DELETE, LOAD
    }

    public void clearTable(String tableName) {
        if (this.database == null) {
            return;
        }

        synchronized (lock) {
            // A null where clause deletes all rows and returns how many were removed; the retain
            // is released only after logging.
            int result = database.retainDatabase(true).delete(tableName, null, null);
            if (result == -1) {
                result = 0;
            }
            logOperation(Operation.DELETE,"clearTable",tableName,result);
            this.database.retainDatabase(false);
        }
    }
}
