/*
 * Runs the login step end to end under Robolectric. The launcher activity opens
 * SwingMobileMainActivity_v4, where the test types a user name and password, clicks the login
 * button and polls the main looper until the form finishes or a new alert shows. A SwingSyncServer
 * seeded from an SQL script answers the synchronisation, and tests read or change its database
 * directly to queue device tasks or change a password. setUp saves the parameters before any
 * activity starts, so every test begins at the login form. The error test swaps the sync URL for a
 * small HttpServer that returns fixed SOAP answers.
 */
package swingMain.formsv4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.EditText;

import com.elratix.swingmobile.SwingMobile;
import com.elratix.swingmobilelib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.util.concurrent.TimeUnit;

import oblaVex.swingLanguage.SwingLanguageKeys;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUtils.SwingConvert;
import swingMain.classes.SwingAppliParameters;
import syncserver.SwingSyncServer;

/** The login step as the program runs it, after the company step, against the sync-server stand-in */
@RunWith(RobolectricTestRunner.class)
public class SwingUserLoginTest {
    private SwingSyncServer server;
    private SwingMobile launcher;
    private SwingMobileMainActivity_v4 main;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, and the URL saved below is read back from the server, so no
        // fixed port is needed.
        server = new SwingSyncServer(0, "stubs/sync-server-seed.sql");
        // Parameters are written to file before start() builds any activity: the company code, the
        // server URL and the completed-process flag are already in place when the launcher runs.
        SwingAppliParameters params = new SwingAppliParameters(RuntimeEnvironment.getApplication());
        params.setParamWithCode("Main.CompanyCode", "ISB");
        params.setParamWithCode("Synchro.SyncUrl", server.getUrl());
        params.setParamWithCode("Main.ServerProcessCompleted", "1");
        params.updateFile();
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test has already stopped the server itself.
        if (server != null) {
            server.stop();
        }
    }

    private void start() {
        launcher = Robolectric.buildActivity(SwingMobile.class).setup().get();
        // The main activity is built from the intent the launcher started, so it receives exactly
        // the extras the launcher put in it.
        main = Robolectric.buildActivity(SwingMobileMainActivity_v4.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** Logs in, and waits until the main activity ends or shows a message */
    private void login(String name, String password) throws InterruptedException {
        ((EditText) main.findViewById(R.id.sw_login_username)).setText(name);
        ((EditText) main.findViewById(R.id.sw_login_password)).setText(password);
        // The alert shown before the click is kept so the loop can tell a new message from one
        // left by an earlier login.
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.sw_login_button).performClick();
        // Polls up to 600 times every 50 ms, about 30 seconds, because the login answer arrives
        // asynchronously; it stops when the form is finishing or a different, non-empty alert is
        // the latest.
        for (int i = 0; i < 600 && !main.isFinishing() && (ShadowAlertDialog.getLatestAlertDialog() == message || lastMessage().isEmpty()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // One last idle runs whatever the final iteration posted, such as the finish or the dialog
        // being shown.
        ShadowLooper.idleMainLooper();
    }

    /** The activity that the launcher opens for the main activity's result */
    private Intent shellOpened() {
        assertTrue(main.isFinishing());
        // Hands the main activity's result code and intent to the launcher as its activity result,
        // then returns the next activity the launcher starts.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        return shadowOf(launcher).getNextStartedActivity();
    }

    private String lastMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty string means no dialog or one without a message, so callers can test with
        // isEmpty.
        return (dialog == null || shadowOf(dialog).getMessage() == null) ? "" : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void firstLoginSynchronisesThenLaterLoginsUseTheLocalDatabase() throws Exception {
        SwingAppliParameters params = new SwingAppliParameters(RuntimeEnvironment.getApplication());
        params.setParamWithCode("Main.BiometricAuthentication", "1");   // no biometrics here: no question
        params.updateFile();
        start();
        login("demo", "demo");
        assertEquals(SwingShellMainView.class.getName(), shellOpened().getComponent().getClassName());
        // After the first login the local database holds one device row and two configuration
        // nodes, and the user language parameter is saved; scalar queries return their counts as
        // strings.
        assertEquals("1", main.getAppliData().getDatabase().executeScalarQueryWithString("SELECT COUNT(*) FROM sw_sys_device"));
        assertEquals("2", main.getAppliData().getDatabase().executeScalarQueryWithString("SELECT COUNT(*) FROM sw_data_confNode"));
        assertEquals("DEMO", main.getAppliData().getBaseUserData().getCodeBaseUser());
        assertEquals("1", main.getAppliData().getStructureCom().getTreeData().rows.get(0).fieldValueAsStringByName("conftree_ID"));
        assertEquals("EN", new SwingAppliParameters(main).getParamWithCode("Main.UserLanguage"));
        // Closed before the second start, which opens the database again through a new main
        // activity.
        main.getAppliData().getDatabase().closeDatabase();

        // With the server stopped and the field nulled so tearDown skips it, the second login can
        // only succeed with what the first one stored locally.
        server.stop();
        server = null;
        start();
        login("demo", "demo");
        assertEquals(SwingShellMainView.class.getName(), shellOpened().getComponent().getClassName());
    }

    /** The value that the server keeps, waiting a while for it */
    private String serverValue(String sql) throws Exception {
        // The server-side effects of device tasks can land after the shell opens, so the query is
        // retried up to 100 times every 50 ms; null means no row came in time.
        for (int i = 0; i < 100; i++) {
            try (java.sql.ResultSet rs = server.getDatabase().createStatement().executeQuery(sql)) {
                if (rs.next()) {
                    return rs.getString(1);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void tasksKeptForTheDeviceAreDoneAtTheFirstLogin() throws Exception {
        // Three tasks for device 1; afterwards the user name must be stored as device info and the
        // task table must be empty.
        server.getDatabase().createStatement().execute("INSERT INTO sw_sys_deviceTask VALUES (1, 'PurgeCache'), (1, 'SaveUserInfo'), (1, 'ReloadShell')");
        start();
        login("demo", "demo");
        assertEquals(SwingShellMainView.class.getName(), shellOpened().getComponent().getClassName());
        assertEquals("demo", serverValue("SELECT infoValue FROM sw_sys_deviceInfo WHERE device_ID = 1 AND infoName = 'UserName'"));
        assertEquals("0", serverValue("SELECT COUNT(*) FROM sw_sys_deviceTask"));
    }

    @Test
    public void userInfosThatCannotBeSavedShowTheirMessage() throws Exception {
        // Dropping sw_sys_deviceInfo makes the SaveUserInfo task fail on the server, so its error
        // message is expected.
        server.getDatabase().createStatement().execute("INSERT INTO sw_sys_deviceTask VALUES (1, 'SaveUserInfo'); DROP TABLE sw_sys_deviceInfo");
        start();
        login("demo", "demo");
        // The answer comes while the login screen closes: the message shows on the shell
        SwingShellMainView shell = Robolectric.buildActivity(SwingShellMainView.class, shellOpened()).setup().get();
        for (int i = 0; i < 100 && lastMessage().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(SwingLanguageKeys.App_mgSaveUserInfoError.getDefaultTranslation(), lastMessage());
        // The dialog's context wraps the shell, so the message was shown on the activity that
        // replaced the login form.
        assertSame(shell, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
    }

    @Test
    public void wrongPasswordShowsTheAuthenticationMessageAndTheFormStays() throws Exception {
        start();
        // A wrong password must leave the form open with the button enabled, and nothing may be
        // stored locally: sw_sys_device is not even created.
        login("demo", "wrong");
        assertEquals(SwingLanguageKeys.App_UserAuthError.getDefaultTranslation(), lastMessage());
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.sw_login_button).isEnabled());
        assertFalse(main.getAppliData().getDatabase().tableExists("sw_sys_device"));
    }

    @Test
    public void failedLocalCheckFallsBackOnTheServerAndImportsTheDevice() throws Exception {
        start();
        login("demo", "demo");
        main.getAppliData().getDatabase().closeDatabase();
        // Changing the hashed password on the server makes the local check fail for the new
        // password, so the login must ask the server and import the updated device row.
        try (PreparedStatement update = server.getDatabase().prepareStatement("UPDATE sw_sys_device SET password = ? WHERE name = 'demo'")) {
            update.setString(1, SwingConvert.stringToMD5HashString("changed"));
            update.execute();
        }

        start();
        login("demo", "changed");
        assertEquals(SwingShellMainView.class.getName(), shellOpened().getComponent().getClassName());
        assertEquals(SwingConvert.stringToMD5HashString("changed"), main.getAppliData().getDatabase().executeScalarQueryWithString("SELECT password FROM sw_sys_device"));
    }

    @Test
    public void eachServerErrorShowsItsMessage() throws Exception {
        // A one-element array lets the handler lambda read the answer each case sets, since a
        // captured local must be effectively final.
        final String[] answer = new String[1];
        HttpServer errors = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        errors.createContext("/", exchange -> {
            // Every request gets the same SOAP envelope, with the current error code as the
            // LoginUserExResult text, whatever the path or method.
            byte[] body = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><LoginUserExResponse><LoginUserExResult>"
                    + answer[0] + "</LoginUserExResult></LoginUserExResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        errors.start();
        SwingAppliParameters params = new SwingAppliParameters(RuntimeEnvironment.getApplication());
        params.setParamWithCode("Synchro.SyncUrl", "http://127.0.0.1:" + errors.getAddress().getPort() + "/Sync.asmx");
        params.updateFile();
        try {
            start();
            Object[][] cases = {
                    { "error:Auth", SwingLanguageKeys.App_UserAuthError }, { "error:IdMobile", SwingLanguageKeys.App_ErrorIdMobile },
                    { "error:IsMobile", SwingLanguageKeys.App_ErrorUserMobile }, { "error:Session", SwingLanguageKeys.App_ErrorSessionCreation },
                    { "error:Licence", SwingLanguageKeys.App_ErrorLicence }, { "error:Db", SwingLanguageKeys.App_mgErrorDbConnection },
                    { "error:ConfigFile", SwingLanguageKeys.App_ErrorServerConfFile } };
            // The same form serves every case; login waits for the latest alert to change, so each
            // error must show a new dialog.
            for (Object[] c : cases) {
                answer[0] = (String) c[0];
                login("demo", "demo");
                // The case code is the assertion message, so a failure names the error code whose
                // text was wrong.
                assertEquals(c[0].toString(), ((SwingLanguageKeys) c[1]).getDefaultTranslation(), lastMessage());
            }
        } finally {
            errors.stop(0);
        }
        // With the error server stopped the connection fails: the form shows the connection
        // message and stays open.
        login("demo", "demo");
        assertEquals("Connection to Swing server failed. Check your Internet connection and try again.", lastMessage());
        assertFalse(main.isFinishing());
    }
}
