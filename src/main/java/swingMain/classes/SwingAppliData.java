/*
 * Holds the objects the whole program shares; the main activity builds it once and publishes it
 * through SwingAppliDataSingleton. The constructor creates the database first and hands it to the
 * variables, structure and sync objects. It also makes sure the installation has a connection UUID
 * stored in the application parameters before the synchronisation object receives it. The activity
 * and the shell are swapped in later through their setters.
 */
package swingMain.classes;

import android.app.Activity;

import java.util.UUID;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingShell.SwingShell;
import oblaVex.swingSynchro.SwingSynchro;
import oblaVex.swingUITheme.SwingUITheme;

/**
 * The application data: the objects that the whole program shares, created by the main activity.
 */
public class SwingAppliData {
    private Activity activity;
    private final SwingApplication application;
    private final Thread currentUiThread;
    private final SwingBaseUserData baseUserData = new SwingBaseUserData();
    private final SwingDatabase database;
    private final SwingTranslator translator = new SwingTranslator();
    private final SwingDbVariables dbVariables;
    private final SwingStructureCom structureCom;
    private final SwingSynchro synchro;
    private SwingShell shell;
    private final SwingUITheme uiTheme;
    private boolean reloadShell;

    /** Made on the UI thread */
    public SwingAppliData(Activity activity, SwingApplication application) {
        this.activity = activity;
        this.application = application;
        // Records the constructing thread as the UI thread, so the constructor must run there.
        this.currentUiThread = Thread.currentThread();
        // Built first, because the variables, structure and sync objects below all take it.
        this.database = new SwingDatabase(activity);
        this.dbVariables = new SwingDbVariables(database);
        this.structureCom = new SwingStructureCom(database);
        this.uiTheme = new SwingUITheme(activity);

        // The connection id of this installation, made at the first start
        SwingAppliParameters params = application.getApplicationParams();
        if (params.getParamWithCode("Main.ConnectionUUID").isEmpty()) {
            // Saved to the file at once, so later starts find it and keep the same id.
            params.setParamWithCode("Main.ConnectionUUID", UUID.randomUUID().toString());
            params.updateFile();
        }
        // Read back from the parameters, so a newly generated UUID is the one passed in.
        this.synchro = new SwingSynchro(activity, database, params.getParamWithCode("Main.ConnectionUUID"), baseUserData, params);
    }

    public Activity getActivity() {
        return activity;
    }

    /** The activity on screen: the main activity, then the shell */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public SwingApplication getApplication() {
        return application;
    }

    public SwingAppliParameters getApplicationParams() {
        return application.getApplicationParams();
    }

    public Thread getCurrentUiThread() {
        return currentUiThread;
    }

    public SwingBaseUserData getBaseUserData() {
        return baseUserData;
    }

    public SwingDatabase getDatabase() {
        return database;
    }

    public SwingSynchro getSynchro() {
        return synchro;
    }

    public SwingTranslator getTranslator() {
        return translator;
    }

    public SwingDbVariables getDbVariables() {
        return dbVariables;
    }

    public SwingStructureCom getStructureCom() {
        return structureCom;
    }

    public SwingShell getShell() {
        return shell;
    }

    public void setShell(SwingShell shell) {
        this.shell = shell;
    }

    public SwingUITheme getUITheme() {
        return uiTheme;
    }


    public void setReloadShell(boolean reloadShell) {
        this.reloadShell = reloadShell;
    }

    /** On when the user chose to log in by biometric authentication */
    public boolean useFingerprintAuthentication() {
        // A missing parameter counts as "0", which is off; only the exact value "1" turns it on.
        return getApplicationParams().getParamWithCode("Main.BiometricAuthentication", "0").equals("1");
    }
}
