/*
 * On construction, loads every element row of one node from the configuration schema's element
 * table, ordered by position, and wraps each row in a SwingShellElement. When the query yields no
 * table, the collection stays empty.
 */
package oblaVex.swingShell.swingShellNode;

import java.util.ArrayList;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingShell.swingShellElement.SwingShellElement;

/**
 * The elements of a menu node, in their order, from the local database.
 */
public class SwingShellElementCollection extends ArrayList<SwingShellElement> {

    public SwingShellElementCollection(SwingAppliData appliData, String confnode_ID) {
        SwingDatabaseQuery query = appliData.getDatabase().databaseQueryFactoryWithQuery("SELECT * FROM " + appliData.getDatabase().getConfigSchemaName()
                + "sw_data_confElement WHERE confnode_ID = ? ORDER BY position", confnode_ID);
        SwingDataTable dataTable = query.executeAdapterQuery();
        // The query object is released before the rows are read, and the table it returned is used
        // afterwards.
        query.dealloc();
        if (dataTable != null) {
            for (SwingDataRow row : dataTable.rows) {
                add(new SwingShellElement(row));
            }
        }
    }
}
