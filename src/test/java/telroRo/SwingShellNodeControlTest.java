/*
 * Builds application data under Robolectric: a database with the fixture's tables, a company, a
 * user bound to tree 3, nodes in trees 3 and 4 with their elements, and a device for that user. It
 * authenticates, loads the user's tree and opens a shell. Each test wraps a shell node control
 * config in a form, has SwingControlView parse it and reads the control back as the form's first
 * child. Node lookup, element order, display, opening and error messages are all checked along the
 * path a real form takes.
 */
package telroRo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingUtils.SwingConvert;
import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliDataSingleton;
import telroRo.swingControl.forms.SwingControlView;
import telroRo.swingShellNodeControl.forms.SwingShellNodeControl;

/** The shell node control as a form of the shell shows it: a node's elements, found by alias in the user's tree or by code, opened in the shell */
@RunWith(RobolectricTestRunner.class)
public class SwingShellNodeControlTest {
    private SwingAppliData appliData;
    private SwingShellMainView shell;

    @Before
    public void setUp() {
        SwingMobileApplication.swingV4 = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity suffices for the data layer; the shell activity is built only once the
        // data is registered below.
        appliData = new SwingAppliData(activity, new SwingApplication(activity));
        SwingDatabase db = appliData.getDatabase();
        assertTrue(db.openDatabase());
        testutil.ShellFixture.createTables(db);
        for (String sql : new String[]{
                "INSERT INTO sw_sys_company VALUES (1, 'ISB', 'ISB Demo')",
                "INSERT INTO sw_data_baseUser VALUES (7, 'U7', 0, 3, 0)",
                // The user's tree is 3; tree 4 has a node of the same alias
                "INSERT INTO sw_data_confNode VALUES (1, 3, NULL, 'ROOT', NULL, 'Main menu', 1)",
                "INSERT INTO sw_data_confNode VALUES (2, 3, 1, 'SALES', 'sales', 'Sales', 1)",
                "INSERT INTO sw_data_confNode VALUES (8, 4, NULL, 'OTHER', 'sales', 'Other tree', 1)",
                "INSERT INTO sw_data_confNode VALUES (9, 4, NULL, 'ALONE', 'alone', 'Other tree', 2)",
                "INSERT INTO sw_data_confElement VALUES (1, 2, 'FORM', 'Customers', NULL, 2, '<form></form>', NULL)",
                "INSERT INTO sw_data_confElement VALUES (2, 2, 'FORM', 'Orders', NULL, 1, '<form></form>', NULL)",
                "INSERT INTO sw_data_confElement VALUES (3, 8, 'FORM', 'Elsewhere', NULL, 1, '<form></form>', NULL)"}) {
            // The SQL is the assertion message, so a failing insert names itself.
            assertTrue(sql, db.executeNonQueryWithString(sql));
        }
        // The device password is stored as the hash of "secret", bound as a parameter; the clear
        // password is given below for authentication.
        assertTrue(db.databaseQueryFactoryWithQuery("INSERT INTO sw_sys_device VALUES (5, 7, 1, NULL, 'tab1', ?, NULL)", SwingConvert.stringToMD5HashString("secret")).executeNonQuery());
        appliData.getBaseUserData().setUserDataWithCompanyCode("ISB", "tab1", "secret");
        // Authentication must succeed before the tree is loaded, because the tree id comes from
        // the authenticated user.
        assertTrue(appliData.getBaseUserData().authenticateUserWithDatabase(db));
        appliData.getStructureCom().loadDataWithStructurecom_ID(appliData.getBaseUserData().getBaseUserTreeId());
        // The shell takes its application data from the singleton, so it is registered before the
        // shell is built.
        SwingAppliDataSingleton.getInstance().setAppliData(appliData);
        shell = Robolectric.buildActivity(SwingShellMainView.class).setup().get();
    }

    @After
    public void tearDown() {
        // Deleting the database keeps one test's rows from reaching the next.
        appliData.getDatabase().deleteDatabase();
    }

    private SwingShellNodeControl nodeControlOfForm(String config) {
        // The config sits in CDATA so its quotes and brackets, broken XML included, reach the
        // control without being parsed as part of the form.
        SwingControlView form = new SwingControlView(shell, "<form><control type=\"ShellNodeControl\" name=\"node\" x=\"0\" y=\"0\" width=\"320\" height=\"300\"><![CDATA["
                + config + "]]></control></form>", appliData);
        return (SwingShellNodeControl) form.getChildAt(0);
    }

    private static List<String> labels(SwingShellNodeControl control) {
        List<String> labels = new ArrayList<>();
        for (SwingShellElement element : control.getShellElementCollection()) {
            labels.add(element.getLabel());
        }
        return labels;
    }

    @Test
    public void showsTheNodesElementsAndOpensOneInTheShell() {
        SwingShellNodeControl control = nodeControlOfForm("<shellNodeControl codeAlias=\"sales\" displayType=\"2\"/>");
        // Elements follow their order column rather than insertion order: Orders has 1 and
        // Customers 2.
        assertEquals(Arrays.asList("Orders", "Customers"), labels(control));
        // The grid sits two levels inside the node view for displayType 2; its second cell is
        // Customers, whose label is the cell's second child.
        ViewGroup grid = (ViewGroup) ((ViewGroup) control.getShellNodeView().getChildAt(0)).getChildAt(0);
        assertEquals(2, grid.getChildCount());
        assertEquals("Customers", ((TextView) ((ViewGroup) grid.getChildAt(1)).getChildAt(1)).getText().toString());

        // Clicking a cell opens that element in the shell: the current view takes its label as
        // title and shows a form view.
        grid.getChildAt(1).performClick();
        assertEquals("Customers", shell.getCurrentView().getNavigationBar().getTitle());
        assertTrue(shell.getCurrentView().getChildAt(1) instanceof SwingControlView);
    }

    @Test
    public void findsTheNodeByAliasInTheUsersTreeBeforeItsCodeInAnyTree() {
        // A code alone finds node OTHER in tree 4, although the user's tree is 3.
        assertEquals(Arrays.asList("Elsewhere"), labels(nodeControlOfForm("<shellNodeControl codeFormnoeud=\"OTHER\"/>")));
        // With both set, the alias is searched first in the user's tree 3 and finds SALES, not
        // OTHER in tree 4 with the same alias.
        assertEquals(Arrays.asList("Orders", "Customers"), labels(nodeControlOfForm("<shellNodeControl codeAlias=\"sales\" codeFormnoeud=\"OTHER\"/>")));
        // An empty alias counts as unset, so the code decides.
        assertEquals(Arrays.asList("Elsewhere"), labels(nodeControlOfForm("<shellNodeControl codeAlias=\"\" codeFormnoeud=\"OTHER\"/>")));
    }

    private static String message(SwingShellNodeControl control) {
        // On failure there is no node view and the control holds a single TextView with the
        // message.
        assertNull(control.getShellNodeView());
        assertEquals(1, control.getChildCount());
        return ((TextView) control.getChildAt(0)).getText().toString();
    }

    @Test
    public void badXmlOrAnUnknownNodeShowsItsMessage() {
        // A broken attribute makes the config unreadable, which gives the configuration message,
        // not the node one.
        assertEquals("An error has occurred while loading the control configuration.", message(nodeControlOfForm("<shellNodeControl codeAlias=")));
        String unknownNode = "An error has occurred while loading the node's Shell. The node ID was not specified or found from the specified code.";
        // Alias alone exists only in tree 4, outside the user's tree, so it is not found; an
        // unknown code or no attribute at all fail the same way.
        assertEquals(unknownNode, message(nodeControlOfForm("<shellNodeControl codeAlias=\"alone\"/>")));
        assertEquals(unknownNode, message(nodeControlOfForm("<shellNodeControl codeFormnoeud=\"NONE\"/>")));
        assertEquals(unknownNode, message(nodeControlOfForm("<shellNodeControl/>")));
    }
}
