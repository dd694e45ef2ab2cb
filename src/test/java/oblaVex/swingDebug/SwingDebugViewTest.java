/*
 * Drives the debug view as the shell opens it, through its log, query and variables panes. setUp
 * forces swingV4, clears the application-wide SwingDebug lines, opens the shell and creates the
 * tables the table picker and the variables pane read. open() opens the view as a menu tap does,
 * then fires the page-load callbacks of its three web views. page() waits until no thread is
 * inside SwingDebugView.load and returns the last HTML loaded into one web view, and count()
 * counts fragments of that HTML. tearDown restores swingV4 and deletes the database.
 */
package oblaVex.swingDebug;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import swingMain.classes.SwingAppliData;
import telroRo.swingComboBox.forms.SwingComboBox;
import telroRo.swingTextBox.forms.SwingTextBox;
import telroRo.swingTextBoxMultiline.forms.SwingTextBoxMultiline;
import testutil.ShellFixture;

/** The debug function as the shell opens it: its log, query and variables panes */
@RunWith(RobolectricTestRunner.class)
public class SwingDebugViewTest {
    /**
     * Application-wide and shared by every test, hence the clear in setUp.
     */
    private final SwingDebug debug = SwingMobileApplication.getDebug();
    private boolean wasV4;
    private SwingShellMainView shell;
    private SwingAppliData appliData;
    private SwingDebugView view;

    @Before
    public void setUp() {
        // A static flag; saved here and restored in tearDown so other tests see their own value.
        wasV4 = SwingMobileApplication.swingV4;
        SwingMobileApplication.swingV4 = true;
        debug.getLastDebugLines().clear();
        shell = ShellFixture.openShell();
        appliData = shell.getApplicationData();
        SwingDatabase db = appliData.getDatabase();
        // The meta table feeds the V4 table picker; the BLOB column checks the byte[] rendering,
        // and the doubled quote stores the group code O'NEIL.
        for (String sql : new String[]{
                "CREATE TABLE sw_sys_metaTable (schemaTable VARCHAR(50))",
                "INSERT INTO sw_sys_metaTable VALUES ('sw_data_item'), ('sw_data_baseVariable')",
                "CREATE TABLE sw_data_item (code VARCHAR(10), photo BLOB)",
                "INSERT INTO sw_data_item VALUES ('A1', x'0102'), ('B2', NULL)",
                "CREATE TABLE sw_data_baseVariableGroup (basevariablegroup_ID INTEGER, CodeBasevariablegroup VARCHAR(50))",
                "INSERT INTO sw_data_baseVariableGroup VALUES (1, 'SALES'), (2, 'O''NEIL')",
                "CREATE TABLE sw_data_baseVariable (CodeBasevariable VARCHAR(50), value VARCHAR(50), basevariablegroup_ID INTEGER)",
                "INSERT INTO sw_data_baseVariable VALUES ('VAT', '20', 1), ('BOSS', 'Tim', 2), ('DISCOUNT', '5', 1)"}) {
            assertTrue(sql, db.executeNonQueryWithString(sql));
        }
    }

    @After
    public void tearDown() {
        SwingMobileApplication.swingV4 = wasV4;
        appliData.getDatabase().deleteDatabase();
    }

    /** Opens the Debug element of the menu, as a tap on it does */
    private void open() {
        SwingDataRow row = new SwingDataRow();
        row.setFieldValueByName("elementType", "STATIC_FUNCTION");
        row.setFieldValueByName("label", "Debug");
        row.setFieldValueByName("className", "oblaVex.swingDebug.SwingDebugView");
        appliData.getShell().openElement(new SwingShellElement(row));
        // The content is the second child of the current sub-view.
        view = (SwingDebugView) shell.getCurrentView().getChildAt(1);
        // The pages report their load, as a WebView does
        for (int id : new int[]{ R.id.webViewDebug, R.id.webViewRequete, R.id.webViewVariable }) {
            shadowOf((WebView) view.findViewById(id)).performSuccessfulPageLoadClientCallbacks();
        }
    }

    /** The page of the web view once the renders started have ended */
    private String page(int webViewId) throws InterruptedException {
        // Stops only after two checks in a row, 30 ms apart, find no thread inside
        // SwingDebugView.load; any sighting resets the count. All threads are scanned because a
        // render may run on any of them.
        for (int quiet = 0; quiet < 2; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
            boolean rendering = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                rendering |= Arrays.toString(stack).contains("SwingDebugView.load");
            }
            quiet = rendering ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Returns only the last HTML loaded; earlier loads are not kept.
        return shadowOf((WebView) view.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
    }

    private static int count(String text, String part) {
        // A limit of -1 keeps trailing empty pieces so a match at the end counts, and quote makes
        // part literal: count("a=>b=>", "=>") splits into ["a","b",""] and gives 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private void log(String module, String message, String description, SwingDebugLogLevel level) {
        // The class is the module plus "Class" and the method is "run", so each line shows as
        // "ChartClass => <i>run</i>".
        debug.addDebug(module, module + "Class", "run", message, description, level, shell);
    }

    @Test
    public void logPaneFiltersSessionLinesByModuleAndSearch() throws Exception {
        log("Sync", "Sync started", null, SwingDebugLogLevel.INFORMATION);
        log("Chart", "Query for chart 'Sales'", "SELECT 1", SwingDebugLogLevel.INFORMATION);
        // \r\n, \r and \n each become one <br />, and < and > are escaped.
        log("Chart", "a<b\r\nc\rd\ne", "x > y", SwingDebugLogLevel.ERROR);
        open();

        // Newest first, with the module column; the message and description made HTML
        String html = page(R.id.webViewDebug);
        assertTrue(html.indexOf("a&lt;b<br />c<br />d<br />e") < html.indexOf("Sync started"));
        assertTrue(html.contains("ChartClass => <i>run</i>") && html.contains(">x &gt; y<"));
        // Four bold cells here against one once a single module is picked and the module column is
        // dropped.
        assertEquals(4, count(html, "font-weight: bold;\">"));
        SwingComboBox module = view.findViewById(R.id.comboModule);
        // An empty key comes first, then each module once, though Chart was logged twice.
        assertEquals(Arrays.asList("", "Chart", "Sync"), Arrays.asList(module.getItems().getKeyForItemAtIndex(0),
                module.getItems().getKeyForItemAtIndex(1), module.getItems().getKeyForItemAtIndex(2)));

        // One module: its lines only, without the module column
        module.setSelectedIndex(1);
        html = page(R.id.webViewDebug);
        assertFalse(html.contains("Sync started"));
        assertEquals(2, count(html, "ChartClass"));
        assertEquals(1, count(html, "font-weight: bold;\">"));

        // The search, typed in the box's edition, looks in each text in any case; the module must still match
        SwingTextBox search = view.findViewById(R.id.txtRecherche);
        // A click on the box opens its edit dialog; the text typed there becomes the search on OK.
        search.findViewById(SwingTextBox.ID_TEXTBOX).performClick();
        AlertDialog edition = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(edition).getView()).setText("SALES");
        edition.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        html = page(R.id.webViewDebug);
        // "SALES" matches "Sales" regardless of case, in one Chart line only.
        assertEquals(1, count(html, "ChartClass"));
        assertTrue(html.contains("Query for chart 'Sales'"));
        module.setSelectedIndex(2);
        // The Sync module with the search "SALES" leaves no line.
        assertFalse(page(R.id.webViewDebug).contains("Class"));
        module.setSelectedIndex(0);
        // "chartclass" matches the class name of both Chart lines.
        search.setText("chartclass", true);
        assertEquals(2, count(page(R.id.webViewDebug), "ChartClass"));
    }

    @Test
    public void logPaneShowsTheLineCountChosen() throws Exception {
        for (int i = 0; i < 120; i++) {
            log("Sync", "line " + i, "", SwingDebugLogLevel.INFORMATION);
        }
        open();
        // 120 lines exist: 50 are shown by default, then 100, and 500 shows all 120.
        assertEquals(50, count(page(R.id.webViewDebug), "=> <i>"));
        view.findViewById(R.id.radioNbLignes100).performClick();
        assertEquals(100, count(page(R.id.webViewDebug), "=> <i>"));
        view.findViewById(R.id.radioNbLignes500).performClick();
        assertEquals(120, count(page(R.id.webViewDebug), "=> <i>"));
    }

    @Test
    public void fileModeListsTheLogFilesAndShowsOne() throws Exception {
        log("Sync", "a;b", "line 1\nline 2", SwingDebugLogLevel.WARNING);
        log("Chart", "second", "", SwingDebugLogLevel.INFORMATION);
        File folder = new File(SwingFile.pathInDocumentsWithFolderName("SwingDebug", appliData.getApplication(), shell));
        // An older file, with its last-modified time set far back.
        File old = new File(folder, "SwingDebug_20200101.log");
        try (FileWriter writer = new FileWriter(old)) {
            // Three fields, then an empty line that gives no row: exactly one " => <i></i>"
            // appears below.
            writer.write("x;WARN;Sync\n\n");
        }
        assertTrue(old.setLastModified(1000));
        open();

        view.findViewById(R.id.radioFichier).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.comboFichier).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.radioGroupNbLignes).getVisibility());
        SwingComboBox files = view.findViewById(R.id.comboFichier);
        // Three items, the old file at index 1 and today's file at index 2.
        assertEquals(3, files.getItems().size());
        assertEquals("SwingDebug_20200101.log", files.getItems().getValueForItemAtIndex(1));
        // Until a file is picked, file mode shows no line.
        assertFalse(page(R.id.webViewDebug).contains("=> <i>"));

        // Today's file, newest line first, its fields as they were logged
        files.setSelectedIndex(2);
        String html = page(R.id.webViewDebug);
        assertTrue(html.indexOf("ChartClass => <i>run</i>") < html.indexOf(">a;b<"));
        assertTrue(html.contains(">line 1<br />line 2<"));

        // A line with missing fields
        files.setSelectedIndex(1);
        html = page(R.id.webViewDebug);
        assertEquals(1, count(html, " => <i></i>"));
        assertTrue(html.contains(">Sync</td>"));
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        log("Sync", "kept", "", SwingDebugLogLevel.INFORMATION);
        open();
        view.findViewById(R.id.radioFichier).performClick();
        // Asked from a worker: on the UI thread the question's loop cannot be left under Robolectric
        View delete = view.findViewById(R.id.btSupprFichiers);
        Thread click = new Thread(delete::performClick);
        click.start();
        // Polls up to 500 times 10 ms for the question to appear while the worker waits on it.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to delete all the debug files from the device?", shadowOf(question).getMessage());
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click.join(5000);
        File folder = new File(SwingFile.pathInDocumentsWithFolderName("SwingDebug", appliData.getApplication(), shell));
        // Cancelling keeps today's log file, written by log() above.
        assertEquals(1, folder.list().length);

        // deleteFiles itself asks nothing and empties the folder.
        assertTrue(debug.deleteFiles(appliData.getApplication(), shell));
        assertEquals(0, folder.list().length);
    }

    @Test
    public void queryPaneRunsTheSqlOfATablePicked() throws Exception {
        open();
        view.findViewById(R.id.btnModeRequete).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.layRootRequete).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.layRootDebug).getVisibility());

        view.findViewById(R.id.btnListeTables).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        SwingTextBoxMultiline sql = view.findViewById(R.id.txtRequete);
        assertEquals("SELECT * FROM sw_data_item", sql.getText().toString());

        view.findViewById(R.id.btnExecRequete).performClick();
        String html = page(R.id.webViewRequete);
        assertTrue(html.contains(">code</td>") && html.contains(">photo</td>"));
        // A BLOB is shown as "byte[]" and NULL as an empty cell.
        assertTrue(html.contains(">A1</td><td style=\"border: 1px solid #8c8c8c;\">byte[]</td>"));
        assertTrue(html.contains(">B2</td><td style=\"border: 1px solid #8c8c8c;\"></td>"));

        // Bad SQL gives its error message and no table
        sql.setText("SELECT * FROM nowhere", true);
        view.findViewById(R.id.btnExecRequete).performClick();
        assertFalse(page(R.id.webViewRequete).contains("<table"));
        // The database error is shown in an alert, and no table is rendered.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("no such table: nowhere"));
    }

    @Test
    public void tablePickerListsTheV3Tables() {
        assertTrue(appliData.getDatabase().executeNonQueryWithString("CREATE TABLE sw_sys_dicoentite (serveurNomTable VARCHAR(50))"));
        assertTrue(appliData.getDatabase().executeNonQueryWithString("INSERT INTO sw_sys_dicoentite VALUES ('sw_data_item')"));
        open();
        // The flag is read when the picker opens, which then lists serveurNomTable from
        // sw_sys_dicoentite.
        SwingMobileApplication.swingV4 = false;
        view.findViewById(R.id.btnModeRequete).performClick();
        view.findViewById(R.id.btnListeTables).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("SELECT * FROM sw_data_item", ((SwingTextBoxMultiline) view.findViewById(R.id.txtRequete)).getText().toString());
    }

    @Test
    public void variablesPaneShowsTheVariablesOfAGroup() throws Exception {
        open();
        String html = page(R.id.webViewVariable);
        assertTrue(html.contains(">VAT<") && html.contains(">BOSS<") && html.contains(">DISCOUNT<"));

        SwingComboBox group = view.findViewById(R.id.variableComboGroup);
        // The key is the code with its quote intact.
        assertEquals("O'NEIL", group.getItems().getKeyForItemAtIndex(1));
        group.setSelectedIndex(1);
        html = page(R.id.webViewVariable);
        assertTrue(html.contains(">BOSS<"));
        assertFalse(html.contains(">VAT<"));
    }
}
