/*
 * Holds one SQL text, its parameters and, once fetched, an open cursor on the connection of its
 * SwingDatabase. Parameters are kept as Long, String or null and are bound by type when a cursor
 * opens. executeAdapterQuery copies a whole result into a SwingDataTable, executeScalarQuery reads
 * one value, executeNonQuery runs a statement, and fetchQuery walks the rows one at a time for the
 * field readers. prepareQuery must come first: it closes any cursor and clears the parameters, so
 * one object can serve many statements in turn.
 */
package oblaVex.swingDatabase;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

import java.util.ArrayList;

import oblaVex.swingDataTable.SwingDataColumn;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingDbDataType;

/**
 * A query on the local database: its SQL, its parameters by index (0-based) and, once fetched, its
 * current row.
 */
public class SwingDatabaseQuery {
    private final SwingDatabase database;
    private String sql;
    /**
     * Index i holds the value for placeholder i+1. Gaps stay null and so bind NULL.
     */
    private final ArrayList<Object> params = new ArrayList<>();
    private Cursor cursor;

    SwingDatabaseQuery(SwingDatabase database) {
        this.database = database;
    }

    public void prepareQuery(String sql) {
        closeQuery();
        this.sql = sql;
        params.clear();
    }

    private void setParam(int index, Object value) {
        // Pads with nulls so that an index past the end can be set: setting index 2 on an empty
        // list first adds two nulls.
        while (params.size() <= index) {
            params.add(null);
        }
        params.set(index, value);
    }

    public void addParamStringAtIndex(int index, String value) {
        setParam(index, value);
    }

    public void addParamIntegerAtIndex(int index, int value) {
        // Widened to long so that bind uses bindLong and SQLite receives an integer rather than
        // text.
        setParam(index, (long) value);
    }

    public void addParamNullAtIndex(int index) {
        setParam(index, null);
    }

    /** Runs the query with its parameters bound by type */
    private Cursor openCursor() {
        // The factory binds the parameters into the compiled query before the cursor is built, so
        // integers bind as integers. rawQuery's String[] arguments would bind every value as text.
        return database.getSQLiteDatabase().rawQueryWithFactory((db, driver, editTable, query) -> {
            bind(query);
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    private void bind(SQLiteQuery query) {
        for (int i = 0; i < params.size(); i++) {
            Object value = params.get(i);
            if (value == null) {
                // SQLite placeholders count from 1.
                query.bindNull(i + 1);
            } else if (value instanceof Long) {
                query.bindLong(i + 1, (Long) value);
            } else {
                query.bindString(i + 1, value.toString());
            }
        }
    }

    /** All the rows of the query; a query that fails throws its SQLException, for the caller to show */
    public SwingDataTable executeAdapterQuery() {
        SwingDataTable table = new SwingDataTable();
        try (Cursor c = openCursor()) {
            for (String name : c.getColumnNames()) {
                // Every column starts typed as Null. Its type is fixed from the first row in which
                // that column is not NULL.
                table.columns.add(new SwingDataColumn(name, SwingDbDataType.Null));
            }
            while (c.moveToNext()) {
                SwingDataRow row = new SwingDataRow();
                for (int i = 0; i < table.columns.size(); i++) {
                    SwingDataColumn column = table.columns.get(i);
                    if (column.getColumnDataType() == SwingDbDataType.Null) {
                        // The enum follows the Cursor type codes, so the code indexes it directly:
                        // FIELD_TYPE_FLOAT, which is 2, gives Float.
                        column.setColumnDataType(SwingDbDataType.values()[c.getType(i)]);
                    }
                    row.setFieldValueByName(column.getColumnName(), valueAt(c, i));
                }
                table.rows.add(row);
            }
        } catch (SQLException e) {
            Log.e("SwingMobile", "[SwingDatabaseQuery]{executeAdapterQuery} " + e.getMessage());
            // android.database.SQLException is unchecked, so it is logged here and passed on
            // unchanged.
            throw e;
        }
        return table;
    }

    static Object valueAt(Cursor c, int i) {
        // Each value keeps its SQLite storage class: integers as Long, reals as Double, blobs as
        // byte[], text as String, and NULL as null.
        switch (c.getType(i)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return c.getLong(i);
            case Cursor.FIELD_TYPE_FLOAT:
                return c.getDouble(i);
            case Cursor.FIELD_TYPE_BLOB:
                return c.getBlob(i);
            case Cursor.FIELD_TYPE_STRING:
                return c.getString(i);
            default:
                return null;
        }
    }

    /** Runs a statement that gives no rows; false when it fails */
    public boolean executeNonQuery() {
        try {
            // The parameters go as an Object array, so Long values bind as integers and null
            // values bind as NULL.
            database.getSQLiteDatabase().execSQL(sql, params.toArray());
            return true;
        } catch (SQLException | IllegalArgumentException e) {
            Log.e("SwingMobile", "[SwingDatabaseQuery]{executeNonQuery} " + e.getMessage());
            return false;
        }
    }

    /** The first column of the first row, the default when there is none or it is NULL */
    public String executeScalarQuery(String defaultValue) {
        try (Cursor c = openCursor()) {
            // getString turns a number into text, so a COUNT of 3 gives "3". A NULL value gives
            // the default, just as an empty result does.
            return (c.moveToFirst() && !c.isNull(0)) ? c.getString(0) : defaultValue;
        } catch (SQLException e) {
            Log.e("SwingMobile", "[SwingDatabaseQuery]{executeScalarQuery} " + e.getMessage());
            return defaultValue;
        }
    }

    /** Moves to the next row of the query, run at the first call; false after the last row */
    public boolean fetchQuery() {
        if (cursor == null) {
            // The cursor opens once and stays open until closeQuery or prepareQuery. After that,
            // the next call runs the query again from its first row.
            cursor = openCursor();
        }
        return cursor.moveToNext();
    }

    public String fieldValueAsStringByName(String name) {
        // These readers need a fetchQuery call that returned true. A name that is not in the
        // result throws IllegalArgumentException.
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    public long fieldValueAsLongByName(String name) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(name));
    }

    public void closeQuery() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public void dealloc() {
        closeQuery();
        // Leaves no SQL behind, so prepareQuery must run before the object is used again.
        params.clear();
        sql = null;
    }
}
