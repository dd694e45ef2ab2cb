/*
 * Runs the synchronisation client against an in-process sync server that listens on a free port
 * and is loaded from the seed SQL script. The main activity is built under Robolectric, so the
 * client works on the application's own database, parameters and user data. Each test logs in
 * first and then covers one area: the download of tables in parts, failure and session handling,
 * remote SQL, row writes, outside HTTP calls, the part format or the progress dialog. Asynchronous
 * calls report through a listener that appends to a shared list, and waitFor polls that list while
 * running the main looper.
 */
package oblaVex.swingSynchro;

import static org.junit.Assert.*;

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
    /**
     * A new server is created for every test and stopped in tearDown, so each test starts from the
     * seed again.
     */
    private SwingSyncServer server;
    private SwingMobileMainActivity_v4 activity;
    private SwingAppliData appliData;
    private SwingSynchro synchro;
    /**
     * Holds the names of the finished asynchronous calls in the order they finished. A query entry
     * also carries its row count, for example "query 2" for a two-row table, so waitFor must be
     * given that exact text.
     */
    private final List<String> finished = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The v4 flag is static and so shared by every test in the JVM, which is why it is set
        // before the activity is built. The remote SQL test switches it off and then back on.
        SwingMobileApplication.swingV4 = true;
        // Port 0 lets the system pick a free port, and getUrl then gives the address the client is
        // pointed at.
        server = new SwingSyncServer(0, "stubs/sync-server-seed.sql");
        activity = Robolectric.buildActivity(SwingMobileMainActivity_v4.class).setup().get();
        appliData = activity.getAppliData();
        // Every request the client makes in these tests goes to this test's own server.
        appliData.getApplicationParams().setParamWithCode("Synchro.SyncUrl", server.getUrl());
        appliData.getBaseUserData().setUserDataWithCompanyCode("ISB", "demo", "demo");
        synchro = appliData.getSynchro();
        // The listener is set once here, and each callback records its name so that waitFor can
        // find it.
        synchro.setListener(new SwingSynchroListener() {
            public void createNewDatabaseDidFinish() { finished.add("create"); }
            public void synchronizeAsyncDidFinish() { finished.add("synchronize"); }
            public void executeQueryAsyncDidFinish(oblaVex.swingDataTable.SwingDataTable dataTable) { finished.add("query " + dataTable.rows.size()); }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Polls at most 200 times at 20 ms, about four seconds, and idles the main looper each round
     * so callbacks posted to the UI thread can run. The assertion message is the call name, so a
     * timeout reports which completion never arrived.
     */
    private void waitFor(String call) throws InterruptedException {
        for (int i = 0; i < 200 && !finished.contains(call); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(call, finished.contains(call));
    }

    /**
     * Reads one value from the device's local database as text, which is why counts are compared
     * with strings such as "0".
     */
    private String scalar(String sql) {
        return appliData.getDatabase().executeScalarQueryWithString(sql);
    }

    @Test
    public void tablesComeInPartsUntilTheLastPartMarker() throws Exception {
        // With one row per part, each table with rows comes in several parts and an empty table
        // comes as one empty part. This makes the client read parts until it reaches the last-part
        // marker.
        server.setPartSize(1);
        try (Statement s = server.getDatabase().createStatement()) {
            // The value holds a semicolon, a newline and an ampersand, and it is checked after the
            // download to see that the transfer carried them through unchanged.
            s.execute("UPDATE sw_data_baseVariable SET value = 'a;b' || CHAR(10) || 'c&d' WHERE basevariable_ID = 3");
        }
        assertTrue(synchro.loginUser());
        // The new database has to be created, and its completion awaited, before the
        // synchronisation starts.
        synchro.prepareNewDatabaseAsync();
        waitFor("create");
        synchro.synchronizeAsync(-1);
        waitFor("synchronize");

        SwingDatabase db = appliData.getDatabase();
        // A successful synchronisation leaves the dirty flag off; the next test shows that a
        // failed one leaves it on.
        assertFalse(db.dirtyFlagIsOn());
        // The server's count is read over JDBC and compared as text with the local count, which
        // proves that every row arrived.
        try (Statement s = server.getDatabase().createStatement(); java.sql.ResultSet rows = s.executeQuery("SELECT COUNT(*) FROM sw_data_confElement")) {
            rows.next();
            assertEquals(rows.getString(1), scalar("SELECT COUNT(*) FROM sw_data_confElement"));    // a part a row
        }
        assertEquals("0", scalar("SELECT COUNT(*) FROM sw_data_basepreference")); // one empty part
        assertEquals("1", scalar("SELECT COUNT(*) FROM sw_sys_device"));          // the device's own row
        assertEquals("a;b\nc&d", scalar("SELECT value FROM sw_data_baseVariable WHERE basevariable_ID = 3"));
        assertEquals("1", scalar("SELECT COUNT(*) FROM sw_data_baseUserTree WHERE parent_ID IS NULL"));
        // The downloaded variables are read back through the variable helpers, by code and by
        // group: the DISPLAY group gives two rows.
        assertEquals("0.3", appliData.getDbVariables().variableValueWithCode("mobileDoubleTapDelay"));
        assertEquals(2, appliData.getDbVariables().variableForDebug(" WHERE bvg.CodeBasevariablegroup = 'DISPLAY'").rows.size());
    }

    @Test
    public void failedSynchronisationLeavesTheDirtyFlagOn() throws Exception {
        assertTrue(synchro.loginUser());
        synchro.prepareNewDatabaseAsync();
        waitFor("create");
        // Dropping a table on the server after the database has been prepared makes the next
        // synchronisation fail partway.
        try (Statement s = server.getDatabase().createStatement()) {
            s.execute("DROP TABLE sw_data_baseVariable");
        }
        // This is the blocking form, which returns false on failure instead of calling the
        // listener.
        assertFalse(synchro.synchronize(-1));
        assertTrue(appliData.getDatabase().dirtyFlagIsOn());

        // Once logged out, the session is over, so even a synchronisation that could otherwise run
        // is refused.
        assertTrue(synchro.logoutUser());
        assertFalse(synchro.synchronize(-1));   // the session has ended
    }

    @Test
    public void partsCarryTheirHeaderAndEmptyText() {
        // Builds a part with empty data for meta table 300 and the highest part number, turns it
        // into text with dataToString and parses it back. The assertions therefore check that the
        // header survives the round trip.
        SwingSynchroData part = new SwingSynchroData(new SwingSynchroData("", 300, SwingSynchroData.SYNCHRO_MAX_PART_NUMBER, true).dataToString());
        assertTrue(part.isValid());
        assertEquals(300, part.getMetaTable_ID());
        assertTrue(part.isValidPrev());
        assertEquals("", part.getPartData());
        assertTrue(part.isPartDataEmpty());
        assertTrue(part.isValidPart(300, 7));    // the last-part marker answers any part
        // A different meta table id is refused even with the last-part marker.
        assertFalse(part.isValidPart(301, 7));
        // Semicolons in the part data survive the round trip.
        assertEquals("x;y", new SwingSynchroData(new SwingSynchroData("x;y", 1, 2, false).dataToString()).getPartData());
    }

    @Test
    public void progressDialogShowsProgressAndCloses() {
        // Showing the dialog is posted to the UI thread, so the looper is idled before the
        // fragment is looked up by its tag.
        synchro.synchroViewActivate();
        ShadowLooper.idleMainLooper();
        SwingShellProgressView view = (SwingShellProgressView) activity.getSupportFragmentManager().findFragmentByTag("swing_fragment_alert");
        assertTrue(view.isShowing());
        // The keep-screen-on flag is set while the dialog shows and is cleared again when it is
        // hidden.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Progress arrives as a percentage string with two decimals and is kept as whole
        // hundredths: "42.57" gives 4257, so a full bar is 10000.
        synchro.SwingSynchroEngineUiProgress("42.57");
        assertEquals(4257, view.getProgress());
        synchro.SwingSynchroEngineUiMessageError("Lost");
        assertEquals("Lost", view.getTextStatus());

        synchro.SwingSynchroEngineHideSyncUI();
        ShadowLooper.idleMainLooper();
        // Hiding first fills the bar to 10000 and then removes the dialog.
        assertEquals(10000, view.getProgress());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("swing_fragment_alert"));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns the first column of the first row from the server database over JDBC, or null when
     * there is no row. Booleans and doubles come back as Java objects, so callers compare them
     * with Boolean.TRUE or 5.7.
     */
    private Object serverValue(String sql) throws Exception {
        try (Statement s = server.getDatabase().createStatement(); java.sql.ResultSet rs = s.executeQuery(sql)) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    @Test
    public void sessionOpensAutomaticallyAgainAndEndsAtLogout() throws Exception {
        assertFalse(synchro.isSessionOnline());
        assertTrue(synchro.loginUser());
        assertTrue(synchro.isSessionOnline());
        assertTrue(synchro.loginUserExAuto());    // on the connection id of the last login
        // A second client with another connection id fails the automatic login, and its session id
        // then holds the error text instead of an id.
        SwingSynchro other = new SwingSynchro(activity, appliData.getDatabase(), "another-id", appliData.getBaseUserData(), appliData.getApplicationParams());
        assertFalse(other.loginUserExAuto());
        assertEquals("error:Auth", other.getSessionId());

        assertTrue(synchro.logoutUser());
        assertFalse(synchro.isSessionOnline());
        // With the session ended, remote calls answer with the "error:Session" text rather than
        // throwing, and saveUserInfo returns false.
        assertEquals("error:Session", synchro.remoteSql("SELECT 1", ""));
        assertEquals("error:Session", synchro.sendEvent("e", "", "", "", "", "", "", ""));
        assertFalse(synchro.saveUserInfo(null, null));

        // Logging in again gives the new session's id, not the ended one
        String ended = synchro.getSessionId();
        assertTrue(synchro.loginUser());
        assertNotEquals(ended, synchro.getSessionId());
        // The server's session table marks the new session as online.
        assertEquals(Boolean.TRUE, serverValue("SELECT online FROM sw_sys_session WHERE sessionId = '" + synchro.getSessionId() + "'"));
    }

    @Test
    public void remoteSqlRunsOnTheServerWithBoundParameters() throws Exception {
        assertTrue(synchro.loginUser());
        // The answer is text: a header line of column names, then one line per row, each line
        // ending in a newline.
        assertEquals("name\ndemo\n", synchro.remoteSql("SELECT name FROM sw_sys_device WHERE device_ID = ?", "1"));
        // The value is bound as a parameter, not spliced into the SQL, so the quoted OR clause
        // matches no row and the count is 0.
        assertEquals("n\n0\n", synchro.remoteSql("SELECT COUNT(*) AS n FROM sw_sys_device WHERE name = ?", "x' OR '1'='1"));
        // Parameters are separated by semicolons, and a semicolon inside a value is written as \p:
        // "D\pE;2" binds "D;E" and 2. An update answers with the number of rows changed.
        assertEquals("1", synchro.remoteSql("UPDATE sw_sys_language SET codeLanguage = ? WHERE language_ID = ?", "D\\pE;2"));
        assertEquals("D;E", serverValue("SELECT codeLanguage FROM sw_sys_language WHERE language_ID = 2"));
        assertTrue(synchro.remoteSql("SELECT nothing FROM nowhere", "").startsWith("error:"));
        // In the v4 form a blob comes back as base64, so the bytes 01 02 give "AQI="; with the
        // flag off they come back as hex.
        assertEquals("b\nAQI=\n", synchro.remoteSql("SELECT X'0102' AS b", ""));
        SwingMobileApplication.swingV4 = false;
        assertEquals("b\n0102\n", synchro.remoteSql("SELECT X'0102' AS b", ""));   // the v3 form
        SwingMobileApplication.swingV4 = true;

        // executeQuery gives the same answer as a data table that keeps SQL NULL apart from text,
        // and a failing query gives null instead of an error string.
        oblaVex.swingDataTable.SwingDataTable table = synchro.executeQuery("SELECT codeLanguage, NULL AS nothing FROM sw_sys_language ORDER BY language_ID");
        assertEquals(2, table.rows.size());
        assertEquals("D;E", table.rows.get(1).fieldValueAsStringByName("codeLanguage"));
        assertTrue(table.rows.get(1).fieldIsNullByName("nothing"));
        assertNull(synchro.executeQuery("SELECT nothing FROM nowhere"));
    }

    @Test
    public void rowsAreAppliedToTheServerTables() throws Exception {
        assertTrue(synchro.loginUser());
        // A row is written as the table name followed by column=value pairs, all separated by
        // semicolons, with \p standing for a semicolon inside a value. An empty value, such as
        // varValue= here, is stored as NULL, and the answer is the row count as text.
        assertEquals("1", synchro.processGenericRowsInDatabase("sw_data_basepreference;device_ID=1;varCode=a\\pb;varValue=", true));
        assertEquals("a;b", serverValue("SELECT varCode FROM sw_data_basepreference"));
        assertNull(serverValue("SELECT varValue FROM sw_data_basepreference"));
        // A write to the session table in this form is refused with an error text.
        assertTrue(synchro.processGenericRowsInDatabase("sw_sys_session;device_ID=1", true).startsWith("error:"));

        // The column list names the parameters in order, and each line of values runs the
        // statement once. The answer is the total number of rows changed, so two lines give "2".
        assertEquals("2", synchro.updateRowsInDatabase("UPDATE sw_data_baseVariable SET value = ? WHERE CodeBasevariable = ?", "value;CodeBasevariable",
                "5;mobileDoubleTapDelay\n0;syncOnLogin", false, 10));
        assertEquals("5", serverValue("SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable = 'mobileDoubleTapDelay'"));
        assertTrue(synchro.updateRowsInDatabase("UPDATE nowhere SET a = ?", "a", "1", false, 0).startsWith("error:"));
    }

    @Test
    public void userInfosPositionsAndEventsAreStored() throws Exception {
        assertTrue(synchro.loginUser());
        assertTrue(synchro.saveUserInfo(new ArrayList<>(List.of("os", "model")), new ArrayList<>(List.of("Android", "x;y"))));
        assertEquals("x;y", serverValue("SELECT infoValue FROM sw_sys_deviceInfo WHERE infoName = 'model'"));
        // A position is given as latitude;longitude;time. A latitude that is not a number gives an
        // error text.
        assertEquals("1", synchro.addGPSPosition("45.1;5.7;2026-01-01 10:00:00"));
        assertEquals(5.7, serverValue("SELECT longitude FROM sw_sys_gpsPosition"));
        assertTrue(synchro.addGPSPosition("north;5.7;now").startsWith("error:"));
        assertEquals("1", synchro.sendEvent("visit", "a;b", "", "", "", "demo", "", ""));
        assertEquals("demo", serverValue("SELECT eventAuthor FROM sw_sys_event WHERE event_ID = 1"));
        assertTrue(synchro.updateDb(1));
        assertFalse(synchro.updateDb(2));
    }

    @Test
    public void outsideCallsAnswerOrTellWhyNot() throws Exception {
        // A local HTTP server that echoes back the method, the X-Test header and the body, so its
        // answer shows exactly what the client sent.
        com.sun.net.httpserver.HttpServer echo = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " " + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        int closedPort;
        // The socket is closed when the block ends, so nothing listens on closedPort and calls to
        // it fail to connect.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            assertTrue(synchro.loginUser());
            // Headers are passed as "Name: value" text, and the method given in lower case is sent
            // in upper case as POST.
            assertEquals("POST yes hello", synchro.externalHttpCall("http://127.0.0.1:" + echo.getAddress().getPort() + "/x", "X-Test: yes", "post", "hello", ""));
            assertTrue(synchro.externalHttpCall("http://127.0.0.1:" + closedPort + "/x", "", "GET", "", "").startsWith("error:"));
            // webserviceDiva posts its last argument as the body and sends no X-Test header, which
            // is why the echo shows "null".
            assertEquals("POST null a;b", synchro.webserviceDiva("127.0.0.1", "" + echo.getAddress().getPort(), "key", "action", "a;b"));
            assertTrue(synchro.webserviceDiva("127.0.0.1", "" + closedPort, "key", "action", "").startsWith("error:"));
            // An unknown plugin name gives an error text. lowStock lists the label;stock rows
            // under the given threshold: 30 gives two products and 10 gives only the gift card.
            assertTrue(synchro.executePlugin("report", "", "").startsWith("error:"));
            assertEquals("label;stock\nGift card;5\nCoffee;25\n", synchro.executePlugin("lowStock", "30", ""));
            assertEquals("label;stock\nGift card;5\n", synchro.executePlugin("lowStock", "10", ""));
        } finally {
            // Stopping in finally frees the port even when an assertion has failed, and 0 means
            // the server does not wait for open exchanges.
            echo.stop(0);
        }
    }
}
