package oblaVex.swingSynchro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;

import com.elratix.swingmobileengine.SwingMobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingShell.forms.swingShellProgressView.SwingShellProgressView;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroData;
import swingMain.classes.SwingAppliData;
import swingMain.formsv4.SwingMobileMainActivity_v4;
import syncserver.SwingSyncServer;

/** The synchronisation through SwingSynchro and its engine against the sync-server stand-in, and the progress dialog */
@RunWith(RobolectricTestRunner.class)
public class SwingSynchroTest {
    private SwingSyncServer server;
    private SwingMobileMainActivity_v4 activity;
    private SwingAppliData appliData;
    private SwingSynchro synchro;
    private final List<String> finished = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SwingMobileApplication.swingV4 = true;
        server = new SwingSyncServer(0, "stubs/sync-server-seed.sql");
        activity = Robolectric.buildActivity(SwingMobileMainActivity_v4.class).setup().get();
        appliData = activity.getAppliData();
        appliData.getApplicationParams().setParamWithCode("Synchro.SyncUrl", server.getUrl());
        appliData.getBaseUserData().setUserDataWithCompanyCode("ISB", "demo", "demo");
        synchro = appliData.getSynchro();
        synchro.setListener(new SwingSynchroListener() {
            public void createNewDatabaseDidFinish() { finished.add("create"); }
            public void synchronizeAsyncDidFinish() { finished.add("synchronize"); }
            public void executeQueryAsyncDidFinish(oblaVex.swingDataTable.SwingDataTable dataTable) { }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void waitFor(String call) throws InterruptedException {
        for (int i = 0; i < 200 && !finished.contains(call); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(call, finished.contains(call));
    }

    private String scalar(String sql) {
        return appliData.getDatabase().executeScalarQueryWithString(sql);
    }

    @Test
    public void tablesComeInPartsUntilTheLastPartMarker() throws Exception {
        server.setPartSize(1);
        try (Statement s = server.getDatabase().createStatement()) {
            s.execute("UPDATE sw_data_baseVariable SET value = 'a;b' || CHAR(10) || 'c&d' WHERE basevariable_ID = 3");
        }
        assertTrue(synchro.loginUser());
        synchro.prepareNewDatabaseAsync();
        waitFor("create");
        synchro.synchronizeAsync(-1);
        waitFor("synchronize");

        SwingDatabase db = appliData.getDatabase();
        assertFalse(db.dirtyFlagIsOn());
        assertEquals("4", scalar("SELECT COUNT(*) FROM sw_data_confElement"));    // four parts
        assertEquals("0", scalar("SELECT COUNT(*) FROM sw_data_basepreference")); // one empty part
        assertEquals("1", scalar("SELECT COUNT(*) FROM sw_sys_device"));          // the device's own row
        assertEquals("a;b\nc&d", scalar("SELECT value FROM sw_data_baseVariable WHERE basevariable_ID = 3"));
        assertEquals("1", scalar("SELECT COUNT(*) FROM sw_data_baseUserTree WHERE parent_ID IS NULL"));
        assertEquals("300", appliData.getDbVariables().variableValueWithCode("mobileDoubleTapDelay"));
        assertEquals(2, appliData.getDbVariables().variableForDebug(" WHERE bvg.CodeBasevariablegroup = 'DISPLAY'").rows.size());
    }

    @Test
    public void failedSynchronisationLeavesTheDirtyFlagOn() throws Exception {
        assertTrue(synchro.loginUser());
        synchro.prepareNewDatabaseAsync();
        waitFor("create");
        try (Statement s = server.getDatabase().createStatement()) {
            s.execute("DROP TABLE sw_data_baseVariable");
        }
        assertFalse(synchro.synchronize(-1));
        assertTrue(appliData.getDatabase().dirtyFlagIsOn());

        assertTrue(synchro.logoutUser());
        assertFalse(synchro.synchronize(-1));   // the session has ended
    }

    @Test
    public void partsCarryTheirHeaderAndEmptyText() {
        SwingSynchroData part = new SwingSynchroData(new SwingSynchroData("", 300, SwingSynchroData.SYNCHRO_MAX_PART_NUMBER, true).dataToString());
        assertTrue(part.isValid());
        assertEquals(300, part.getMetaTable_ID());
        assertTrue(part.isValidPrev());
        assertEquals("", part.getPartData());
        assertTrue(part.isPartDataEmpty());
        assertTrue(part.isValidPart(300, 7));    // the last-part marker answers any part
        assertFalse(part.isValidPart(301, 7));
        assertEquals("x;y", new SwingSynchroData(new SwingSynchroData("x;y", 1, 2, false).dataToString()).getPartData());
    }

    @Test
    public void progressDialogShowsProgressAndCloses() {
        synchro.synchroViewActivate();
        ShadowLooper.idleMainLooper();
        SwingShellProgressView view = (SwingShellProgressView) activity.getSupportFragmentManager().findFragmentByTag("swing_fragment_alert");
        assertTrue(view.isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        synchro.SwingSynchroEngineUiProgress("42.57");
        assertEquals(4257, view.getProgress());
        synchro.SwingSynchroEngineUiMessageError("Lost");
        assertEquals("Lost", view.getTextStatus());

        synchro.SwingSynchroEngineHideSyncUI();
        ShadowLooper.idleMainLooper();
        assertEquals(10000, view.getProgress());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("swing_fragment_alert"));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
