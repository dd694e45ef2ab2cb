/*
 * Owns one SQLite connection to a fixed file in the app's database folder. The connection is
 * opened on demand and can be opened again after it is closed. The factories pass this object to
 * SwingDatabaseQuery, which reads the live connection from getSQLiteDatabase when it runs, so the
 * database must be open before any query runs. The dirty flag is kept in the SQLite user version:
 * 1 means on, and any other value means off.
 */
package oblaVex.swingDatabase;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

/**
 * The local database: an SQLite file in the application's storage. Its dirty flag (the database's
 * user version) is on while a synchronisation has written to it and not finished.
 */
public class SwingDatabase {
    private final File file;
    private SQLiteDatabase db;

    public SwingDatabase(Context context) {
        file = context.getDatabasePath("SwingDatabase.sqlite");
    }

    public boolean openDatabase() {
        try {
            if (!isOpen()) {
                // openOrCreateDatabase needs the folder to exist, and a new install may not have
                // it yet.
                file.getParentFile().mkdirs();
                db = SQLiteDatabase.openOrCreateDatabase(file, null);
            }
            // A connection that is already open counts as success, so calling this again keeps the
            // current connection.
            return true;
        } catch (SQLException e) {
            Log.e("SwingMobile", "[SwingDatabase]{openDatabase} " + e.getMessage());
            return false;
        }
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void closeDatabase() {
        if (isOpen()) {
            db.close();
        }
        // The field is cleared even when the connection was already closed, so isOpen stays false
        // until openDatabase runs again.
        db = null;
    }

    /** Closes and deletes the database file, for a new database */
    public void deleteDatabase() {
        closeDatabase();
        SQLiteDatabase.deleteDatabase(file);
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return db;
    }

    public boolean tableExists(String tableName) {
        // sqlite_master has one row per table, and the name must match exactly, case included. The
        // scalar is "1" on a match and the null default otherwise, so a failed query also reads as
        // false.
        return "1".equals(databaseQueryFactoryWithQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", tableName).executeScalarQuery(null));
    }

    public boolean columnExists(String columnName, String tableName) {
        // The columns are rows of the pragma, read anew at each call
        try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + tableName.replace("\"", "\"\"") + "\")", null)) {
            while (c.moveToNext()) {
                // Unlike tableExists, this matches column names without regard to case.
                if (c.getString(c.getColumnIndexOrThrow("name")).equalsIgnoreCase(columnName)) {
                    return true;
                }
            }
            return false;
        }
    }

    public SwingDatabaseQuery databaseQueryFactory() {
        return new SwingDatabaseQuery(this);
    }

    /** A query with its parameters at indexes 0, 1... (a null parameter binds NULL) */
    public SwingDatabaseQuery databaseQueryFactoryWithQuery(String sql, String... params) {
        SwingDatabaseQuery query = databaseQueryFactory();
        query.prepareQuery(sql);
        // Parameter i fills placeholder i+1, because the query adds 1 when it binds.
        for (int i = 0; i < params.length; i++) {
            query.addParamStringAtIndex(i, params[i]);
        }
        return query;
    }

    public String executeScalarQueryWithString(String sql) {
        return databaseQueryFactoryWithQuery(sql).executeScalarQuery(null);
    }

    public boolean executeNonQueryWithString(String sql) {
        return databaseQueryFactoryWithQuery(sql).executeNonQuery();
    }

    public boolean dirtyFlagIsOn() {
        // A closed database reads as not dirty.
        return isOpen() && db.getVersion() == 1;
    }

    public void setDirtyFlag(boolean on) {
        // Needs an open connection. Any value other than 1 reads back as off.
        db.setVersion(on ? 1 : 0);
    }

    /** The prefix of the configuration tables: they live in this database */
    public String getConfigSchemaName() {
        return "";
    }
}
