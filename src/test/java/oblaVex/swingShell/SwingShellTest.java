/*
 * Starts the program as a user would: the launcher activity starts the v4 main activity, whose
 * data is filled with a company, a user tree, a user, a device and a menu of nodes and elements.
 * The user is authenticated, the structure of the user's tree is loaded, and a result fed to the
 * launcher makes it start the shell, which is built from the launcher's next intent. Helpers read
 * the menu's labels from the view tree and tap them. Tests cover navigation, each kind of element,
 * releasing a form's controls, a form's scanner scripts, the dispatch to intent listeners and the
 * debug dialog. tearDown resets the static debug flags that dialog sets and deletes the database.
 */
package oblaVex.swingShell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elratix.swingmobile.SwingMobile;
import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingNavigationController.SwingNavigationBarView;
import oblaVex.swingNavigationController.SwingNavigationControllerView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellStaticFunction;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingUtils.SwingConvert;
import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliParameters;
import swingMain.formsv4.SwingMobileMainActivity_v4;
import telroRo.swingControl.forms.SwingControlView;
import telroRo.swingTimer.forms.SwingTimer;

/** The shell as the program opens it after login: the user's menu tree, its elements, back, the intent stack and the debug dialog */
@RunWith(RobolectricTestRunner.class)
public class SwingShellTest {
    private SwingAppliData appliData;
    private ActivityController<SwingShellMainView> controller;
    private SwingShellMainView shell;

    /** A static function of the application, opened by its class name */
    public static class Function extends SwingShellStaticFunction {
        /**
         * Captured in the constructor to show that the shell has already switched to the
         * function's sub-view before the function is built.
         */
        final SwingShellSubView viewWhileMade;

        public Function(SwingControlView.LayoutParams layoutParams, SwingAppliData appliData, SwingFunctionParam functionParam,
                        SwingNavigationControllerView navigationController, SwingNavigationBarView navigationBar, Context context) {
            super(layoutParams, appliData, functionParam, navigationController, navigationBar, context);
            viewWhileMade = appliData.getShell().getShellMainView().getCurrentView();
        }
    }

    @Before
    public void setUp() {
        SwingMobile launcher = Robolectric.buildActivity(SwingMobile.class).setup().get();
        // The main activity is built from the intent the launcher started.
        SwingMobileMainActivity_v4 main = Robolectric.buildActivity(SwingMobileMainActivity_v4.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        appliData = main.getAppliData();
        SwingDatabase db = appliData.getDatabase();
        assertTrue(db.openDatabase());
        testutil.ShellFixture.createTables(db);
        for (String sql : new String[]{
                "INSERT INTO sw_sys_company VALUES (1, 'ISB', 'ISB Demo')",
                // The user's tree 5 shows the menu tree 3
                "INSERT INTO sw_data_baseUserTree VALUES (5, NULL, 'Sales north', 3)",
                "INSERT INTO sw_data_baseUser VALUES (7, 'U7', 0, 5, 0)",
                "INSERT INTO sw_sys_device VALUES (5, 7, 1, NULL, 'tab1', '" + SwingConvert.stringToMD5HashString("secret") + "', NULL)",
                // The root of another menu tree, of the user's tree's id, comes first by position
                "INSERT INTO sw_data_confNode VALUES (9, 5, NULL, 'OTHER', NULL, 'Other tree', 0)",
                "INSERT INTO sw_data_confNode VALUES (1, 3, NULL, 'ROOT', NULL, 'Main menu', 1)",
                "INSERT INTO sw_data_confNode VALUES (2, 3, 1, 'TOOLS', 'tools', 'Tools', 1)",
                "INSERT INTO sw_data_confElement VALUES (1, 1, 'FORM', 'Form', NULL, 2, '<form><control type=\"Timer\" name=\"t\" x=\"0\" y=\"0\" width=\"200\" height=\"30\"><![CDATA[<timer interval=\"1\"/>]]></control></form>', NULL)",
                "INSERT INTO sw_data_confElement VALUES (2, 1, 'NODE', 'Tools', NULL, 1, NULL, 2)",
                "INSERT INTO sw_data_confElement VALUES (3, 2, 'STATIC_FUNCTION', 'Function', '" + Function.class.getName() + "', 1, NULL, NULL)",
                "INSERT INTO sw_data_confElement VALUES (4, 2, 'STATIC_FUNCTION', 'Unknown', 'oblaVex.NoSuchView', 2, NULL, NULL)",
                "INSERT INTO sw_data_confElement VALUES (5, 2, 'STATIC_FUNCTION', 'Not a function', 'java.lang.String', 3, NULL, NULL)",
                "INSERT INTO sw_data_confElement VALUES (6, 2, 'STATIC_FUNCTION', 'No class', '', 4, NULL, NULL)"}) {
            assertTrue(sql, db.executeNonQueryWithString(sql));
        }
        appliData.getBaseUserData().setUserDataWithCompanyCode("ISB", "tab1", "secret");
        assertTrue(appliData.getBaseUserData().authenticateUserWithDatabase(db));
        // The user's tree id is 5, yet the shell shows menu tree 3, taken from that tree's row.
        appliData.getStructureCom().loadDataWithStructurecom_ID(appliData.getBaseUserData().getBaseUserTreeId());

        // The main activity's result opens the shell through the launcher
        launcher.onActivityResult(0, 279816990, new Intent());
        controller = Robolectric.buildActivity(SwingShellMainView.class, shadowOf(launcher).getNextStartedActivity()).setup();
        shell = controller.get();
    }

    @After
    public void tearDown() {
        SwingMobileApplication.debugDontTranslateText = false;
        SwingMobileApplication.debugDisplayControlsOutline = false;
        appliData.getDatabase().deleteDatabase();
    }

    private SwingShellSubView current() {
        return shell.getCurrentView();
    }

    private View content() {
        return current().getChildAt(1);
    }

    /** The menu's elements, in their order */
    private ViewGroup menu() {
        // The menu is the first child of the content's first child.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) content()).getChildAt(0)).getChildAt(0);
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu().getChildCount(); i++) {
            // Each menu item's label is its second child.
            labels.add(((android.widget.TextView) ((ViewGroup) menu().getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return labels;
    }

    private void tap(String label) {
        // A missing label gives indexOf -1, getChildAt returns null and the click throws.
        menu().getChildAt(labels().indexOf(label)).performClick();
    }

    @Test
    public void showsTheUsersTreeAndGoesBack() {
        assertSame(shell, appliData.getShell().getShellMainView());
        assertEquals("3", appliData.getShell().getFormarbo_ID());
        assertEquals("Main menu", current().getNavigationBar().getTitle());
        assertEquals(Arrays.asList("Tools", "Form"), labels());
        // The root hides the back button.
        assertTrue(current().getNavigationBar().getButtonHidden("BT_SHELL_BACK"));

        SwingShellSubView root = current();
        tap("Tools");
        assertEquals("Tools", current().getNavigationBar().getTitle());
        assertEquals(Arrays.asList("Function", "Unknown", "Not a function", "No class"), labels());
        // The previous level is only hidden (GONE), not removed, so back shows it again.
        assertEquals(View.GONE, root.getVisibility());

        // The bar's back button, then the device's back
        current().getNavigationBar().findViewById(R.id.backButton).performClick();
        assertSame(root, current());
        assertEquals(View.VISIBLE, root.getVisibility());
        tap("Tools");
        // Device back pops to the root; at the root it finishes the shell.
        shell.onBackPressed();
        assertSame(root, current());
        assertFalse(shell.isFinishing());
        shell.onBackPressed();
        assertTrue(shell.isFinishing());
    }

    @Test
    public void exitButtonShowsOnALongPressAndLeavesTheShell() {
        SwingNavigationBarView bar = current().getNavigationBar();
        assertTrue(bar.getButtonHidden("BT_SHELL_EXIT"));
        // A long press on the bar reveals the exit button, which is the first child of the right
        // zone.
        bar.performLongClick();
        assertFalse(bar.getButtonHidden("BT_SHELL_EXIT"));
        bar.getRightZone().getChildAt(0).performClick();
        assertTrue(shell.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shell).getResultCode());
    }

    @Test
    public void barShowsATitleSetAfterTheLogoAndTakesABackButtonFrame() {
        View title = current().getNavigationBar().findViewById(R.id.navigationTitle);
        assertEquals(View.GONE, title.getVisibility());    // the root's logo in its place
        current().getNavigationBar().setTitle("Orders");
        assertEquals(View.VISIBLE, title.getVisibility());

        tap("Tools");
        SwingNavigationBarView bar = current().getNavigationBar();
        // The frame's width of 120 overrides the button's own width when measured.
        bar.setBackButtonFrame(new android.widget.RelativeLayout.LayoutParams(120, 40));
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(56, View.MeasureSpec.EXACTLY));
        assertEquals(120, bar.findViewById(R.id.backButton).getMeasuredWidth());
    }

    @Test
    public void opensEachKindOfElement() {
        tap("Form");
        assertTrue(content() instanceof SwingControlView);
        assertEquals("Form", current().getNavigationBar().getTitle());
        shell.onBackPressed();

        tap("Tools");
        SwingShellSubView tools = current();
        tap("Function");
        assertTrue(content() instanceof Function);
        // Its own view is the current one while it is made (it shows its activity indicator there)
        assertSame(current(), ((Function) content()).viewWhileMade);
        // Back pops the function's level and returns to Tools.
        shell.onBackPressed();

        tap("Unknown");
        assertEquals("The class name of the static functionality does not exist in the application.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Cleared so the next assert reads the new dialog, not the previous one with the same
        // message.
        ShadowAlertDialog.reset();
        tap("Not a function");
        assertEquals("The class name of the static functionality does not exist in the application.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        tap("No class");
        assertEquals("The class name of the static functionality is not defined.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // None of the failed opens pushed a level.
        assertSame(tools, current());
    }

    @Test
    public void leavingAFormReleasesItsControls() {
        tap("Form");
        SwingTimer timer = (SwingTimer) ((ViewGroup) content()).getChildAt(0);
        AtomicInteger ticks = new AtomicInteger();
        timer.getTickEventManager().addTarget(() -> ticks.incrementAndGet());
        timer.performClick();
        // One tick in 1.1 s once the timer is clicked.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(1, ticks.get());

        shell.onBackPressed();
        // After back the form's controls are released, so five more seconds add no tick.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, ticks.get());
    }

    @Test
    public void aFormsScannerRunsItsScriptsWhileTheFormShows() {
        // Both forms need their scanner's feature, and NFC also an enabled adapter.
        shadowOf(shell.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(shell.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(shell)).setEnabled(true);
        SwingDatabase db = appliData.getDatabase();
        for (String sql : new String[]{
                "CREATE TABLE sw_data_script (CodeScript VARCHAR(50), sqlScript VARCHAR(4000))",
                "CREATE TABLE scans (barcode VARCHAR(100), source VARCHAR(20))",
                "INSERT INTO sw_data_script VALUES ('LOG', 'INSERT INTO scans VALUES (:BarcodeScanner.BarcodeRead, ''ref:X1'')')",
                "INSERT INTO sw_data_script VALUES ('OFF', 'INSERT INTO scans VALUES (''off'', :BarcodeScanner.BarcodeRead)')",
                // Two statements: the script fails, logged
                "INSERT INTO sw_data_script VALUES ('TWO', 'INSERT INTO scans VALUES (:A, 1); INSERT INTO scans VALUES (:A, 2)')",
                "INSERT INTO sw_data_confElement VALUES (7, 2, 'FORM', 'Scan', NULL, 5, '<form barcodeScanner=\"QRCode\" scriptOnScan=\"LOG\" scriptOnConnect=\"TWO\" scriptOnDisconnect=\"OFF\">"
                        + "<control type=\"Button\" name=\"b\" x=\"0\" y=\"0\" width=\"90\" height=\"40\"><![CDATA[<config><action>Scan</action></config>]]></control></form>', NULL)",
                "INSERT INTO sw_data_confElement VALUES (8, 2, 'FORM', 'Badges', NULL, 6, '<form barcodeScanner=\"NFC\" scriptOnScan=\"LOG\">"
                        + "<control type=\"Button\" name=\"b\" x=\"0\" y=\"0\" width=\"90\" height=\"40\"><![CDATA[<config><action>Scan</action></config>]]></control></form>', NULL)"}) {
            assertTrue(sql, db.executeNonQueryWithString(sql));
        }
        tap("Tools");
        tap("Scan");
        // Opening the form connects its scanner and runs TWO, whose failure is only logged.
        assertTrue(ShadowLog.getLogsForTag("SwingMobile").stream().anyMatch(l -> l.msg.contains("Too many bind arguments")));
        ((ViewGroup) content()).getChildAt(0).performClick();
        Intent scan = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(shell).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));
        // Leaving the form disconnects and runs OFF with the last barcode.
        shell.onBackPressed();

        tap("Badges");
        // Scanning in the background already: a tap on Scan shows the prompt, and a badge still counts once
        ((ViewGroup) content()).getChildAt(0).performClick();
        // Tag id bytes 04 A2 read as "04a2".
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(new byte[]{0x04, (byte) 0xA2}, new int[0], new Bundle[0], 0)));
        List<String> rows = new ArrayList<>();
        for (var row : db.databaseQueryFactoryWithQuery("SELECT barcode, source FROM scans").executeAdapterQuery().rows) {
            rows.add(row.fieldValueAsStringByName("barcode") + " " + row.fieldValueAsStringByName("source"));
        }
        // Rows in insertion order: the scan, the disconnect and the badge, counted once though a
        // scan prompt was also shown.
        assertEquals(Arrays.asList("4006381333931 ref:X1", "off 4006381333931", "04a2 ref:X1"), rows);
        // Left once the prompt has faded, the form no longer takes badges
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shell.onBackPressed();
        // Leaving the form pops the manager from the stack and disables NFC dispatch on the shell.
        assertFalse(shell.getStackIntentResult().contains(appliData.getShell().getBarcodeScannerManager()));
        assertSame(shell, shadowOf(NfcAdapter.getDefaultAdapter(shell)).getDisabledActivity());
    }

    /** Records what the shell hands on; leaves the stack at its intent's result, as the program's listeners do */
    private class Listener implements SwingShellIntentEventListener {
        final String name;
        boolean consumesBack;
        final List<String> log;

        Listener(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        public void onIntentFinished(int requestCode, int resultCode, Intent data) {
            log.add(name + " result " + requestCode + " " + resultCode);
            // Without this the stack would not be empty after the result.
            shell.getStackIntentResult().remove(this);
        }

        public void onNewIntent(Intent intent) {
            log.add(name + " " + intent.getAction());
        }

        public void onResume() {
            log.add(name + " resume");
        }

        public void onPause() {
            log.add(name + " pause");
        }

        public boolean onBackPressed() {
            log.add(name + " back");
            return consumesBack;
        }
    }

    @Test
    public void handsTheActivitysEventsToItsIntentListeners() {
        List<String> log = new ArrayList<>();
        Listener a = new Listener("A", log), b = new Listener("B", log);
        a.consumesBack = true;
        shell.getStackIntentResult().add(a);
        shell.getStackIntentResult().add(b);
        tap("Tools");

        // The last listener first, the first that consumes the back press stops it
        shell.onBackPressed();
        assertEquals("Tools", current().getNavigationBar().getTitle());
        a.consumesBack = false;
        shell.onBackPressed();
        assertEquals("Main menu", current().getNavigationBar().getTitle());

        // Pause, resume and new intents go to the listeners first to last, unlike back.
        controller.pause().resume();
        controller.newIntent(new Intent("android.nfc.action.NDEF_DISCOVERED"));
        assertEquals(Arrays.asList("B back", "A back", "B back", "A back", "A pause", "B pause", "A resume", "B resume",
                "A android.nfc.action.NDEF_DISCOVERED", "B android.nfc.action.NDEF_DISCOVERED"), log);

        log.clear();
        // The requestCode extra becomes the request code of the started activity.
        Intent picker = new Intent(shell, SwingMobile.class).putExtra("requestCode", 404);
        shell.launchIntent(picker);
        assertEquals(404, shadowOf(shell).getNextStartedActivityForResult().requestCode);
        shadowOf(shell).receiveResult(picker, Activity.RESULT_OK, new Intent());
        // Each listener gets the result in order, RESULT_OK being -1, and removes itself.
        assertEquals(Arrays.asList("A result 404 -1", "B result 404 -1"), log);
        assertTrue(shell.getStackIntentResult().isEmpty());
    }

    private View openDebugDialog() {
        // The shell's options menu has Debug as its first item.
        RoboMenu menu = new RoboMenu(shell);
        shell.onCreateOptionsMenu(menu);
        assertEquals("Debug", menu.getItem(0).getTitle().toString());
        shell.onOptionsItemSelected(menu.getItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        return shell.getSupportFragmentManager().findFragmentByTag("WeavyDebugDialog").getView();
    }

    @Test
    public void debugDialogSavesItsFlagsOnOkOnly() throws Exception {
        View dialog = openDebugDialog();
        dialog.findViewById(R.id.translate_text_checkbox).performClick();
        // The secondary button closes without saving: the flag stays false.
        dialog.findViewById(R.id.dialog_secondary_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shell.getSupportFragmentManager().findFragmentByTag("WeavyDebugDialog"));
        assertFalse(SwingMobileApplication.debugDontTranslateText);

        dialog = openDebugDialog();
        dialog.findViewById(R.id.translate_text_checkbox).performClick();
        // The primary button saves the flags and closes.
        dialog.findViewById(R.id.dialog_primary_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shell.getSupportFragmentManager().findFragmentByTag("WeavyDebugDialog"));
        assertTrue(SwingMobileApplication.debugDontTranslateText);
        assertFalse(SwingMobileApplication.debugDisplayControlsOutline);
        // Saved in the parameters' file; the unchanged flag is not written
        SwingAppliParameters saved = new SwingAppliParameters(shell);
        assertEquals("1", saved.getParamWithCode("Debug.DontTranslateText"));
        assertEquals("", saved.getParamWithCode("Debug.DisplayControlsOutline"));

        // Made again by the system in a new process (its statics unset, the factory not called)
        oblaVex.swingUtils.ui.message.WeavyDebugDialog.newInstanceDebug("Debug", shell).show(shell.getSupportFragmentManager(), "WeavyDebugDialog");
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the private static shellMainView mimics the new process; the recreated activity
        // restores the dialog, and OK still saves.
        java.lang.reflect.Field mainView = oblaVex.swingUtils.ui.message.WeavyDebugDialog.class.getDeclaredField("shellMainView");
        mainView.setAccessible(true);
        mainView.set(null, null);
        shell = controller.recreate().get();
        dialog = shell.getSupportFragmentManager().findFragmentByTag("WeavyDebugDialog").getView();
        dialog.findViewById(R.id.display_controls_outline_checkbox).performClick();
        dialog.findViewById(R.id.dialog_primary_button).performClick();
        assertTrue(SwingMobileApplication.debugDisplayControlsOutline);
        assertEquals("1", new SwingAppliParameters(shell).getParamWithCode("Debug.DisplayControlsOutline"));
    }
}
