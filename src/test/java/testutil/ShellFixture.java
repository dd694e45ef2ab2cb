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

    public static SwingShellMainView openShell() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        SwingAppliData appliData = new SwingAppliData(main, new SwingApplication(main));
        SwingDatabase db = appliData.getDatabase();
        db.openDatabase();
        db.executeNonQueryWithString("CREATE TABLE IF NOT EXISTS sw_data_confNode (confnode_ID INTEGER, conftree_ID INTEGER, parent_ID INTEGER, CodeConfnode VARCHAR(50), codeAlias VARCHAR(50), label VARCHAR(100), position INTEGER)");
        db.executeNonQueryWithString("CREATE TABLE IF NOT EXISTS sw_data_confElement (confelement_ID INTEGER, confnode_ID INTEGER, elementType VARCHAR(20), label VARCHAR(100), className VARCHAR(200), position INTEGER, formXml VARCHAR(4000), targetConfnode_ID INTEGER)");
        SwingAppliDataSingleton.getInstance().setArgAppliData(appliData);
        return Robolectric.buildActivity(SwingShellMainView.class).setup().get();
    }
}
