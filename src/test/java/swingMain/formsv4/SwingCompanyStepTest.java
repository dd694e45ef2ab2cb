/*
 * Tests the main activity's company step against a local sync server. Setup starts the server on a
 * free port, builds the SwingMobile launcher, and opens the main activity from the intent the
 * launcher starts. The submit helper types a code and URL, clicks the button, pumps the looper
 * while the background lookup runs, and then reads the saved parameters. Each test checks those
 * parameters and the latest alert message.
 */
package swingMain.formsv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.elratix.swingmobile.SwingMobile;
import com.elratix.swingmobilelib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.sql.PreparedStatement;

import swingMain.classes.SwingAppliParameters;
import syncserver.SwingSyncServer;

@RunWith(RobolectricTestRunner.class)
public class SwingCompanyStepTest {
    private SwingSyncServer server;
    private SwingMobileMainActivity_v4 main;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; getUrl gives the address it took.
        server = new SwingSyncServer(0, "stubs/sync-server-seed.sql");
        SwingMobile launcher = Robolectric.buildActivity(SwingMobile.class).setup().get();
        main = Robolectric.buildActivity(SwingMobileMainActivity_v4.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private SwingAppliParameters submit(String code, String url) throws InterruptedException {
        ((EditText) main.findViewById(R.id.sw_serverelogin_compagnycode)).setText(code);
        ((EditText) main.findViewById(R.id.sw_serverelogin_url)).setText(url);
        main.findViewById(R.id.sw_serverelogin_button).performClick();
        // The lookup and the server check run in background tasks
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The parameters are read after the step, so they show what it saved.
        return new SwingAppliParameters(main);
    }

    private String lastMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Expects an alert to have been shown; with none, getLatestAlertDialog gives null and this
        // line fails.
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void knownCodeSavesTheCompanyAndChecksTheServer() throws Exception {
        // The launcher's default code shows until a code is saved
        assertEquals("ISB", ((EditText) main.findViewById(R.id.sw_serverelogin_compagnycode)).getText().toString());
        // The code typed in lower case is saved as ISB.
        SwingAppliParameters params = submit("isb", server.getUrl());

        assertEquals("ISB", params.getParamWithCode("Main.CompanyCode"));
        assertEquals("ISB Demo", params.getParamWithCode("Main.CompanyName"));
        assertEquals(server.getUrl(), params.getParamWithCode("Synchro.SyncUrl"));
        assertFalse(params.getParamWithCode("SyncUrlLastUpdatedDate").isEmpty());
        assertEquals("1", params.getParamWithCode("Main.ServerProcessCompleted"));
    }

    @Test
    public void emptyCodeAsksForItAndSavesNothing() throws Exception {
        SwingAppliParameters params = submit("", server.getUrl());

        // The empty code is turned away with the app's French prompt for a company code.
        assertEquals("Veuillez renseigner le code soci\u00e9t\u00e9", lastMessage());
        assertEquals("", params.getParamWithCode("Main.CompanyCode"));
    }

    @Test
    public void unknownCodeShowsTheServersReasonAndTheUrlField() throws Exception {
        SwingAppliParameters params = submit("NOPE", server.getUrl());

        assertEquals("Unknown company code NOPE", lastMessage());
        // After an unknown code, the URL field is visible so a server address can be typed.
        assertEquals(View.VISIBLE, main.findViewById(R.id.sw_serverelogin_url).getVisibility());
        assertEquals("", params.getParamWithCode("Main.ServerProcessCompleted"));
    }

    @Test
    public void syncServerThatDoesNotAnswerShowsTheWebServiceError() throws Exception {
        int closedPort;
        // The socket binds a free port and is closed at once, so connections to that port are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Adds company GONE whose fourth column, the sync URL, points at that closed port, so the
        // lookup succeeds but the server check fails.
        try (PreparedStatement insert = server.getDatabase().prepareStatement("INSERT INTO sw_sys_company VALUES (9, 'GONE', 'Gone', ?)")) {
            insert.setString(1, "http://127.0.0.1:" + closedPort + "/Sync.asmx");
            insert.execute();
        }
        SwingAppliParameters params = submit("GONE", server.getUrl());

        assertTrue(lastMessage().startsWith("Unable to contact the server"));
        assertEquals("", params.getParamWithCode("Main.ServerProcessCompleted"));
    }
}
