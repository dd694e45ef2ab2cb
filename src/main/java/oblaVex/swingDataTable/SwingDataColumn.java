/*
 * Pairs a fixed column name with a value type that setColumnDataType can replace later.
 */
package oblaVex.swingDataTable;

import oblaVex.swingDataType.SwingDbDataType;

/**
 * A column of a SwingDataTable: its name and the type of its values.
 */
public class SwingDataColumn {
    private final String columnName;
    private SwingDbDataType columnDataType;

    public SwingDataColumn(String columnName, SwingDbDataType columnDataType) {
        this.columnName = columnName;
        this.columnDataType = columnDataType;
    }

    public String getColumnName() {
        return columnName;
    }

    public SwingDbDataType getColumnDataType() {
        return columnDataType;
    }

    public void setColumnDataType(SwingDbDataType columnDataType) {
        this.columnDataType = columnDataType;
    }
}
