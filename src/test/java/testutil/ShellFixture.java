/*
 * Prepares what the shell needs to open as after a login. It opens a local database holding the
 * user and menu tables, loads structure data for tree 3, and publishes the application data
 * through the singleton before the shell activity is created. createTables can run alone on any
 * database; openShell runs it, then builds and returns a set-up SwingShellMainView.
 */
package testutil;

import android.app.Activity;

import org.robolectric.Robolectric;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliDataSingleton;

/** The shell opened as after a login, over a local database whose menu tables are empty */
public class ShellFixture {

    /** The empty tables of the user and of the menu tree, as the synchronisation makes them, and the user's tree 3 */
    public static void createTables(SwingDatabase db) {
        // The only row inserted is the user tree, so the menu tables start empty and tests add
        // their own elements.
        for (String sql : new String[]{
                "CREATE TABLE sw_sys_company (company_ID INTEGER, companyCode TEXT, name TEXT)",
                "CREATE TABLE sw_sys_language (language_ID INTEGER, codeLanguage TEXT)",
                "CREATE TABLE sw_data_baseUserTree (baseusertree_ID INTEGER, parent_ID INTEGER, label TEXT, conftree_ID INTEGER)",
                "CREATE TABLE sw_data_baseUser (baseuser_ID INTEGER, CodeBaseuser TEXT, supervisor INTEGER, baseusertree_ID INTEGER, structureNav INTEGER)",
                "CREATE TABLE sw_sys_device (device_ID INTEGER, baseUser_ID INTEGER, company_ID INTEGER, language_ID INTEGER, name TEXT, password TEXT, passwordExpiry TEXT)",
                "CREATE TABLE sw_data_confNode (confnode_ID INTEGER, conftree_ID INTEGER, parent_ID INTEGER, CodeConfnode VARCHAR(50), codeAlias VARCHAR(50), label VARCHAR(100), position INTEGER)",
                "CREATE TABLE sw_data_confElement (confelement_ID INTEGER, confnode_ID INTEGER, elementType VARCHAR(20), label VARCHAR(100), className VARCHAR(200), position INTEGER, formXml VARCHAR(4000), targetConfnode_ID INTEGER)",
                // The user's tree 3 shows the menu tree 3
                "INSERT INTO sw_data_baseUserTree VALUES (3, NULL, 'Sales team', 3)"}) {
            // A failing statement stops the setup at once, with the SQL as the exception message.
            if (!db.executeNonQueryWithString(sql)) {
                throw new IllegalStateException(sql);
            }
        }
    }

    public static SwingShellMainView openShell() {
        // A separate plain activity gives the application data its context; the shell is built
        // afterwards as its own activity.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        SwingAppliData appliData = new SwingAppliData(main, new SwingApplication(main));
        SwingDatabase db = appliData.getDatabase();
        db.openDatabase();
        createTables(db);
        // The id "3" refers to the user tree row that createTables inserts.
        appliData.getStructureCom().loadDataWithStructurecom_ID("3");
        // The singleton is filled before the shell activity is built, so the data is already in
        // place when the shell is created.
        SwingAppliDataSingleton.getInstance().setAppliData(appliData);
        return Robolectric.buildActivity(SwingShellMainView.class).setup().get();
    }
}
