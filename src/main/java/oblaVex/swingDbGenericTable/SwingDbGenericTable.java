/*
 * Mirrors one table of the local database in a SwingDataTable and records edits to write back.
 * createMainTable takes the column list from the table's schema, and it must run before newRow and
 * flush, which both use that list. fillWithCompleteQuery appends rows read from the database.
 * addRow and clearRows track which rows to insert and which to delete. flush turns them into
 * DELETE and INSERT statements run in one transaction.
 */
package oblaVex.swingDbGenericTable;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import oblaVex.swingDataTable.SwingDataColumn;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;

/**
 * A table of the local database edited in memory: the rows that queries read, the rows added or
 * cleared, and flush() that writes these changes in one transaction. A cleared row is deleted by the
 * values of all its columns. The rows carry the device's and the company's ids in their own columns.
 */
public class SwingDbGenericTable
{
    private final SwingDatabase database;
    private final String tableName;
    private final SwingDataTable table = new SwingDataTable();
    /**
     * Rows given to addRow since the last flush or clear. These rows are also in table.rows.
     */
    private final ArrayList<SwingDataRow> addedRows = new ArrayList<>();
    /**
     * Rows read from the database and then cleared. They wait here for flush to delete them.
     */
    private final ArrayList<SwingDataRow> deletedRows = new ArrayList<>();

    public SwingDbGenericTable(SwingDatabase database, int deviceId, int companyId, String tableName, Context context)
    {
        this.database = database;
        this.tableName = tableName;
    }

    /** Takes the columns of the database's table; false when the database has no such table */
    public boolean createMainTable()
    {
        table.columns.clear();
        SwingDataTable info = database.databaseQueryFactoryWithQuery("SELECT name FROM pragma_table_info(?)", tableName).executeAdapterQuery();
        for (SwingDataRow row : info.rows)
            table.columns.add(new SwingDataColumn(row.fieldValueAsStringByName("name"), SwingDbDataType.Null));
        // Only the names and order of the columns are used later, by newRow and by the generated
        // statements.
        return !table.columns.isEmpty();
    }

    /** Adds the rows of the query, whose parameters are a String[] or null; false when it fails */
    public boolean fillWithCompleteQuery(String query, Object params)
    {
        try
        {
            // Rows are appended to those already held, so two calls keep both results. A failing
            // read throws SQLException from executeAdapterQuery, and the catch turns it into
            // false.
            table.rows.addAll(database.databaseQueryFactoryWithQuery(query, (params instanceof String[]) ? (String[]) params : new String[0]).executeAdapterQuery().rows);
            return true;
        }
        catch (android.database.SQLException e)
        {
            return false;
        }
    }

    public SwingDataTable getTable()
    {
        return table;
    }

    /** Empties the table; with deleteInDatabase, the next flush deletes its rows read from the database */
    public void clearRows(boolean deleteInDatabase)
    {
        if (deleteInDatabase)
        {
            for (SwingDataRow row : table.rows)
            {
                // Rows added since the last flush are not in the database yet, so only rows that
                // were read from it are queued for deletion.
                if (!addedRows.contains(row))
                    deletedRows.add(row);
            }
        }
        // Pending inserts are dropped along with the rows, so a row that is added and then cleared
        // is never written.
        addedRows.clear();
        table.rows.clear();
    }

    /** A row with every column of the table at NULL, not yet in the table */
    public SwingDataRow newRow()
    {
        SwingDataRow row = new SwingDataRow();
        for (SwingDataColumn column : table.columns)
            row.setFieldValueByName(column.getColumnName(), null);
        return row;
    }

    public void addRow(SwingDataRow row)
    {
        table.rows.add(row);
        addedRows.add(row);
    }

    /** Deletes the cleared rows and inserts the added ones; false, and nothing written, when one fails */
    public boolean flush()
    {
        SQLiteDatabase db = database.getSQLiteDatabase();
        // Every statement runs inside this transaction. Ending it without setTransactionSuccessful
        // rolls back whatever has already run.
        db.beginTransaction();
        try
        {
            for (SwingDataRow row : deletedRows)
            {
                // Builds "DELETE FROM t WHERE a IS ? AND b IS ?". Unlike =, IS also matches a NULL
                // column to a NULL parameter.
                if (!execute(row, "DELETE FROM " + tableName + " WHERE ", " IS ?", " AND ", ""))
                    return false;
            }
            for (SwingDataRow row : addedRows)
            {
                StringBuilder values = new StringBuilder();
                for (int i = 0; i < table.columns.size(); i++)
                    values.append(i == 0 ? "?" : ", ?");
                // Builds, for example, "INSERT INTO t (a, b, c) VALUES (?, ?, ?)".
                if (!execute(row, "INSERT INTO " + tableName + " (", "", ", ", ") VALUES (" + values + ")"))
                    return false;
            }
            db.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            Log.e("SwingMobile", "[SwingDbGenericTable]{flush} " + e.getMessage());
            return false;
        }
        finally
        {
            db.endTransaction();
        }
        // The pending lists are cleared only after a commit.
        deletedRows.clear();
        addedRows.clear();
        return true;
    }

    /** Runs start + each column with its suffix, joined by the separator, + end, the row's values bound in order */
    private boolean execute(SwingDataRow row, String start, String columnSuffix, String separator, String end)
    {
        StringBuilder sql = new StringBuilder(start);
        for (int i = 0; i < table.columns.size(); i++)
            sql.append(i == 0 ? "" : separator).append(table.columns.get(i).getColumnName()).append(columnSuffix);

        SwingDatabaseQuery query = database.databaseQueryFactory();
        query.prepareQuery(sql.append(end).toString());
        for (int i = 0; i < table.columns.size(); i++)
        {
            // Index i lines up with the i-th placeholder, because both loops walk the same column
            // list. Values bind as text, and a null value binds NULL.
            String value = row.fieldValueAsStringByName(table.columns.get(i).getColumnName(), null);
            if (value == null)
                query.addParamNullAtIndex(i);
            else
                query.addParamStringAtIndex(i, value);
        }
        // executeNonQuery logs a failed statement and reports it as false, which makes flush roll
        // back.
        return query.executeNonQuery();
    }
}
