/*
 * Reads base variables through the shared database: a single value by code, with a bound
 * parameter, or whole listings of variables and groups for debugging.
 */
package swingMain.classes;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;

/**
 * The variables of the base (sw_data_baseVariable) and their groups (sw_data_baseVariableGroup).
 */
public class SwingDbVariables {
    private final SwingDatabase database;

    public SwingDbVariables(SwingDatabase database) {
        this.database = database;
    }

    /** The value of the variable, "" when there is none */
    public String variableValueWithCode(String code) {
        return database.databaseQueryFactoryWithQuery("SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable = ?", code).executeScalarQuery("");
    }

    /** The variables with their group, filtered by the given WHERE clause ("" for all) */
    public SwingDataTable variableForDebug(String where) {
        // where is appended right after the join, so it must start with a space, e.g. " WHERE
        // bvg.CodeBasevariablegroup = 'X'". The left join keeps variables that have no group, with
        // a null group code.
        return database.databaseQueryFactoryWithQuery("SELECT bv.CodeBasevariable, bv.value, bvg.CodeBasevariablegroup FROM sw_data_baseVariable AS bv "
                + "LEFT JOIN sw_data_baseVariableGroup AS bvg ON bvg.basevariablegroup_ID = bv.basevariablegroup_ID" + where + " ORDER BY bv.CodeBasevariable").executeAdapterQuery();
    }

    public String[] variableGroupForDebug() {
        SwingDataTable table = database.databaseQueryFactoryWithQuery("SELECT CodeBasevariablegroup FROM sw_data_baseVariableGroup ORDER BY CodeBasevariablegroup").executeAdapterQuery();
        // When the query gives no table the result is null, not an empty array.
        if (table == null) {
            return null;
        }
        String[] groups = new String[table.rows.size()];
        for (int i = 0; i < groups.length; i++) {
            SwingDataRow row = table.rows.get(i);
            // A row without the field gives "".
            groups[i] = row.fieldValueAsStringByName("CodeBasevariablegroup", "");
        }
        return groups;
    }
}
