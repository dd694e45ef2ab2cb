/*
 * Holds a query's columns and rows in public lists that callers fill directly; the key search uses
 * the first column.
 */
package oblaVex.swingDataTable;

import java.util.ArrayList;

/**
 * The result of a query: its columns in order and its rows.
 */
public class SwingDataTable {
    public ArrayList<SwingDataColumn> columns = new ArrayList<>();
    public ArrayList<SwingDataRow> rows = new ArrayList<>();

    /** The index of the row whose first column, the primary key, holds the key; -1 if none */
    public int uniSearchRowIndexWithPrimaryKey(String primaryKey) {
        if (columns.isEmpty()) {
            return -1;
        }
        String name = columns.get(0).getColumnName();
        for (int i = 0; i < rows.size(); i++) {
            // Matches by string value and returns the first row found. A null key and NULL cells
            // never match, and a row without the column throws.
            if (primaryKey != null && primaryKey.equals(rows.get(i).fieldValueAsStringByName(name))) {
                return i;
            }
        }
        return -1;
    }
}
