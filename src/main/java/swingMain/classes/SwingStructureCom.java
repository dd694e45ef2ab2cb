/*
 * Runs two bound queries on the shared database and keeps each result for later reads; each load
 * replaces the previous table.
 */
package swingMain.classes;

import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;

/**
 * The base user's place in the structure: the row of the base user's tree and the base user's row,
 * loaded at login for the shell.
 */
public class SwingStructureCom {
    private final SwingDatabase database;
    private SwingDataTable treeData;
    private SwingDataTable baseUserData;

    public SwingStructureCom(SwingDatabase database) {
        this.database = database;
    }

    public void loadDataWithStructurecom_ID(String baseUserTreeId) {
        // Loads the tree row whose baseusertree_ID matches; getTreeData returns null until this
        // has run.
        treeData = database.databaseQueryFactoryWithQuery("SELECT * FROM sw_data_baseUserTree WHERE baseusertree_ID = ?", baseUserTreeId).executeAdapterQuery();
    }

    public void loadDataWithRepresentant_ID(String baseUserId) {
        baseUserData = database.databaseQueryFactoryWithQuery("SELECT * FROM sw_data_baseUser WHERE baseuser_ID = ?", baseUserId).executeAdapterQuery();
    }

    public SwingDataTable getTreeData() {
        return treeData;
    }
}
