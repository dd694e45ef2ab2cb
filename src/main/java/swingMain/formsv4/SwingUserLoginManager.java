/*
 * Authenticates the user for the main activity and hands the result to the manager's listener. A
 * login is first tried against the local database, but only when a finished synchronisation is
 * recorded and the database holds its device table. When that is not the case, or when the local
 * check fails, the login goes to the server on a background task, and the session id it leaves on
 * the synchro object decides between the listener's server callback and an error message. After a
 * synchronisation, language, company name and biometric choice are saved into the shared
 * parameters before the local check runs again.
 */
package swingMain.formsv4;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingUserLoginListener;
import swingMain.classes.SwingUserLoginManagerListener;

import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingSynchro.SwingSynchroListener;
import oblaVex.swingSynchro.SwingSynchroTaskListener;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroTaskEnum;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Drives the login screen: picks the layout, checks the user first against the local database and
 * then against the server, and runs the create-database and synchronisation chain. It registers
 * itself as the synchro listener before each asynchronous step, so the completion callbacks arrive
 * here, and as the task listener, so the tasks that the server keeps for the device are done here.
 */
public class SwingUserLoginManager implements SwingUserLoginListener, SwingSynchroListener, SwingSynchroTaskListener
{
    enum Screen
    {
        LOGIN,
        CHANGE_PASSWORD
    }

    /**
     * Used as the context for dialogs and messages, to get back onto the UI thread, and to start
     * the shell.
     */
    private SwingMobileMainActivity_v4 activity;
    /**
     * Taken from the activity, so the user, database and synchro objects read here are the ones
     * the activity shares.
     */
    private SwingAppliData appliData;
    private SwingAppliParameters appliParameters;
    private SwingUserLoginView view;
    private SwingUserLoginManagerListener listener;
    /**
     * Set only for the WEAVY layout; it stays null otherwise, which makes hideWeavyLogo and
     * showWeavyLogo do nothing.
     */
    private ImageView weavyLogo;

    public SwingUserLoginManager(SwingMobileMainActivity_v4 pActivity, SwingAppliParameters pAppliParameters, SwingUserLoginManagerListener pListener)
    {
        this.activity = pActivity;
        this.appliData = pActivity.getAppliData();
        this.appliParameters = pAppliParameters;
        this.listener = pListener;

        // Only an exact, case-sensitive "WEAVY" solution name selects the branded template; any
        // other name gets the standard v4 layout.
        if (pActivity.getSolutionName().equals("WEAVY"))
        {
            // The container is passed only so the layout's parameters can be resolved; with
            // attachToRoot false the view is not added to it here.
            this.view = (SwingUserLoginView) LayoutInflater.from(pActivity).inflate(R.layout.weavy_login_template_view, (ViewGroup) pActivity.findViewById(R.id.sw_main_formcontainer), false);
            this.weavyLogo = view.findViewById(R.id.sw_main_logo);
        }
        else
        {
            this.view = (SwingUserLoginView) LayoutInflater.from(pActivity).inflate(R.layout.sw_login_view_v4, (ViewGroup) pActivity.findViewById(R.id.sw_main_formcontainer), false);
        }

        // This manager is handed over as the SwingUserLoginListener, the interface that
        // userLoginDidFinish and saveUserInfo implement.
        this.view.init(pActivity, this.appliData, pAppliParameters, this);
    }

    public void hideWeavyLogo()
    {
        if (weavyLogo != null)
        {
            weavyLogo.setVisibility(View.GONE);
        }
    }

    public void showWeavyLogo()
    {
        if (weavyLogo != null)
        {
            weavyLogo.setVisibility(View.VISIBLE);
        }
    }

    public void translateFormWithLanguage()
    {
        this.view.translateFormWithLanguage();
    }

    /**
     * Returns true only when the local database check succeeds at once; false is not a final
     * failure, because the server login finishes later in
     * ValidateUserLoginWithoutDbTask.onPostExecute.
     */
    public boolean validateUserLogin()
    {
        // Debug flags
        SwingMobileApplication.debugDontTranslateText = appliData.getApplication().getApplicationParams().getParamWithCode("Debug.DontTranslateText", "0").equals("1");
        // Each debug switch is on only when its parameter is exactly "1"; a missing parameter
        // counts as "0".
        SwingMobileApplication.debugDisplayControlsOutline = appliData.getApplication().getApplicationParams().getParamWithCode("Debug.DisplayControlsOutline", "0").equals("1");

        // Set user infos
        appliData.getBaseUserData().setUserDataWithCompanyCode(appliParameters.getParamWithCode("Main.CompanyCode"), appliParameters.getParamWithCode("Main.UserName"), appliParameters.getParamWithCode("Main.UserPassword"));

        boolean isSynchroProcessCompleted = SwingConvert.stringToBoolean(appliParameters.getParamWithCode("Main.SynchroProcessCompleted"));
        // Besides checking, this opens the database if it is closed, so the local check below
        // finds it already open.
        boolean isDbConsistent = reallyEnsureDatabaseIsConsistent();
        boolean success = false;

        // Both conditions are needed for the local path; for example, a completed synchronisation
        // with no sw_sys_device table goes to the server with isFallback false.
        if (isSynchroProcessCompleted && isDbConsistent)
        {
            // Try to validate the user against the last synchronization data
            success = validateUserLoginWithDb();

            if (!success)
            {
                // Fallback mode: the server login result is kept in the task so it can
                // re-authenticate against the local database.
                new ValidateUserLoginWithoutDbTask(true).execute();
            }
        }
        else
        {
            appliParameters.getParamWithCode("Main.SynchroProcessCompleted", "1");

            // Validate the user against the back end
            new ValidateUserLoginWithoutDbTask(false).execute();
        }

        // In every server path this returns false before the background task has finished.
        return success;
    }

    public void fill()
    {
        this.view.fill();
    }

    @Override
    public void userLoginDidFinish()
    {
        // Each completed login entry restarts the whole check, re-reading the user name, password
        // and company code from the parameters.
        validateUserLogin();
    }

    public void showView()
    {
        this.view.show();
    }

    public void hideView()
    {
        this.view.hide();
    }

    @Override
    public void createNewDatabaseDidFinish()
    {
        appliData.getSynchro().setListener(this);
        appliData.getSynchro().synchroViewActivate();
        appliData.getSynchro().synchronizeAsync(-1);
    }

    @Override
    public void synchronizeAsyncDidFinish()
    {
        // While the dirty flag is on, nothing here runs: no parameter is saved, no message is
        // shown and the login does not continue.
        if (!appliData.getDatabase().dirtyFlagIsOn())
        {
            // Synchronization process completed
            appliParameters.setParamWithCode("Main.SynchroProcessCompleted", "1");

            // Save appliParameters
            appliParameters.updateFile();

            // Open database
            if (appliData.getDatabase().openDatabase())
            {
                // Update Language
                String codeLanguage = appliData.getDatabase().executeScalarQueryWithString("SELECT l.codeLanguage FROM sw_sys_language AS l, sw_sys_device AS u WHERE l.language_ID = u.language_ID");

                // A null or empty code leaves the saved language and the current SwingLanguage
                // unchanged.
                if (codeLanguage != null && !codeLanguage.isEmpty())
                {
                    appliParameters.setParamWithCode("Main.UserLanguage", codeLanguage);

                    // Save appliParameters
                    appliParameters.updateFile();

                    // Reload text image
                    SwingLanguage.getInstance().setCodeLanguage(codeLanguage);
                }

                // Update Company Name
                if (appliParameters.getParamWithCode("Main.CompanyName").length() == 0)
                {
                    // Queried only when no company name is stored yet, so a name already saved is
                    // never overwritten.
                    String companyName = appliData.getDatabase().executeScalarQueryWithString("SELECT s.name FROM sw_sys_company AS s, sw_sys_device AS u WHERE s.company_ID = u.company_ID");

                    appliParameters.setParamWithCode("Main.CompanyName", companyName);

                    // Save appliParameters
                    appliParameters.updateFile();
                }

                // Display biometric authentication suggestion
                if (this.appliData.useFingerprintAuthentication() && SwingUtility.canAuthenticateWithBiometrics(this.activity))
                {
                    // The question box is shown from a worker thread and its answer is read as the
                    // return value. The follow-up work, which can show messages and notify the
                    // listener, is posted back to the UI thread.
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            int value = SwingMessageBox.showQuestionMessage(SwingLanguage.getInstance().getTextWithKey("App_BiometricAuthentication", SwingLanguageKeys.App_BiometricAuthentication),
                                    SwingLanguage.getInstance().getTextWithKey("App_ConfirmEnableBiometricAuthentication", SwingLanguageKeys.App_ConfirmEnableBiometricAuthentication),
                                    SwingLanguage.getInstance().getTextWithKey("App_Yes", SwingLanguageKeys.App_Yes),
                                    SwingLanguage.getInstance().getTextWithKey("App_No", SwingLanguageKeys.App_No), activity);

                            // 1 is the affirmative answer
                            SwingUserLoginManager.this.appliData.getApplication().setBiometricAuthentication((value == 1));

                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    SwingUserLoginManager.this.appliData.setReloadShell(false);
                                    validateUserLoginWithDb();
                                }
                            });
                        }
                    }.start();

                }
                else
                {
                    // Without biometrics available or wanted, the same reset and local login run
                    // directly, with no question asked.
                    this.appliData.setReloadShell(false);
                    this.validateUserLoginWithDb();
                }
            }
            else
            {
                // The completed flag was already saved as "1" above, so the next validateUserLogin
                // tries the local path again if the device table exists.
                SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorOpenDb", SwingLanguageKeys.App_ErrorOpenDB), this.activity);
            }
        }
    }

    /**
     * Returns true only when the database is open and the user authenticates against it; on
     * success initUserConnectionDisplay has already run before the return.
     */
    public boolean validateUserLoginWithDb()
    {
        boolean success = false;

        // If can't open database, display an error message, authentication will fail
        if (!this.appliData.getDatabase().isOpen()
                && !this.appliData.getDatabase().openDatabase())
        {
            // After the message the method carries on, but the isOpen check below fails, so it
            // returns false without authenticating.
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorDbOpen", SwingLanguageKeys.App_ErrorOpenDB), this.activity);
        }

        // If database is open, try to authenticate user
        if (this.appliData.getDatabase().isOpen() && this.appliData.getBaseUserData().authenticateUserWithDatabase(this.appliData.getDatabase()))
        {
            success = true;

            this.initUserConnectionDisplay();
        }

        return success;
    }

    /**
     * Ends a successful login in one of two ways. After a lock it brings the shell back; otherwise
     * it loads the user's first data and notifies the listener.
     */
    public void initUserConnectionDisplay()
    {
        // Login is completed, check if app is locked by the user (after a lock action)
        if (SwingMobileApplication.lockApplication)
        {
            // Reset lock application flag
            SwingMobileApplication.lockApplication = false;

            // Reopen shell form
            Intent intent = new Intent(this.appliData.getActivity(), SwingShellMainView.class);
            // REORDER_TO_FRONT brings a shell activity already in the task to the front instead of
            // stacking a new one; the listener is not notified in this branch.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.activity.startActivity(intent);
        }
        else
        {
            // Set base user language
            this.appliData.getBaseUserData().setCodeLanguage(SwingLanguage.getInstance().getCodeLanguage());

            // Load first data
            this.appliData.getStructureCom().loadDataWithStructurecom_ID(this.appliData.getBaseUserData().getBaseUserTreeId());
            // Structure data is loaded by the user's tree id first, then by the user id, before
            // the listener is told the login finished.
            this.appliData.getStructureCom().loadDataWithRepresentant_ID(this.appliData.getBaseUserData().getBaseUserId());

            this.listener.validateUserLoginWitDbDidFinish(this.appliData);
        }
    }

    private void checkCompaniesLinkedToUser()
    {
        SwingDatabaseQuery query = this.appliData.getDatabase().databaseQueryFactoryWithQuery("SELECT * FROM sw_sys_company");
        ArrayList<HashMap<String, String>> companyIDArray = new ArrayList<HashMap<String, String>>();
        long companyID;
        String companyName;
        String companyCode;

        while (query.fetchQuery())
        {
            companyID = query.fieldValueAsLongByName("company_ID");
            companyName = query.fieldValueAsStringByName("name");
            companyCode = query.fieldValueAsStringByName("companyCode");

            HashMap<String, String> companyInfos = new HashMap<String, String>();
            companyInfos.put("ID", SwingConvert.longToString(companyID));
            companyInfos.put("name", companyName);
            companyInfos.put("code", companyCode);

            if (companyID == this.appliData.getBaseUserData().getCompanyID())
                companyIDArray.add(0, companyInfos);
            else
                companyIDArray.add(companyInfos);
        }
        query.closeQuery();

        if (companyIDArray.size() > 1)
        {
            String title = SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_CompanyChooserTitle);
            String mainCompany = SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_CompanyChooserMainCompany);

            List<String> array = new ArrayList<String>();

            for (HashMap<String, String> infos : companyIDArray)
            {
                companyID = SwingConvert.stringToLong(infos.get("ID"));
                companyName = infos.get("name");
                companyCode = infos.get("code");

                // Display the user's own company as the main company
                if (companyID == this.appliData.getBaseUserData().getCompanyID())
                    companyName = mainCompany;

                array.add(companyName + " (" + companyCode + ")");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(title)
                    .setItems(array.toArray(new String[array.size()]), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // When user selects a company
                            appliData.getBaseUserData().setCompanyID(Integer.parseInt(companyIDArray.get(which).get("ID")));
                            appliData.getBaseUserData().setCompanyCode(companyIDArray.get(which).get("code"));
                            appliData.getBaseUserData().setCompanyName(companyIDArray.get(which).get("name"));

                            listener.validateUserLoginWitDbDidFinish(appliData);
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else
            this.listener.validateUserLoginWitDbDidFinish(this.appliData);
    }

    /**
     * The database counts as consistent only if it is open and has the sw_sys_device table; a
     * database that stays closed after the error message returns false.
     */
    private boolean reallyEnsureDatabaseIsConsistent()
    {
        boolean isConsistent = false;

        // If can't open database, display an error message
        if (!this.appliData.getDatabase().isOpen()
                && !this.appliData.getDatabase().openDatabase())
        {
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorDbOpen", SwingLanguageKeys.App_ErrorOpenDB), this.activity);
        }

        // Check if the database is correctly populated
        if (this.appliData.getDatabase().isOpen() && this.appliData.getDatabase().tableExists("sw_sys_device"))
            isConsistent = true;

        return isConsistent;
    }

    /**
     * afterSynchro is passed to the listener unchanged; it is true when this follows a failed
     * local check. The login button is re-enabled first, whatever the outcome.
     */
    public void validateUserLoginWithoutDb(boolean afterSynchro)
    {
        // Enable login button on UserLoginForm
        getView().setLoginEnabled(true);

        // Display appropriate error if server connection failed
        if (this.appliData.getSynchro().getSessionId() == null)
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorServerConnection", "Connection to Swing server failed. Check your Internet connection and try again."), getView().getContext());

            // Display appropriate error
        else if (!this.appliData.getSynchro().getSessionId().startsWith("error:"))
            this.listener.validateUserLoginWithoutDbDidFinish(afterSynchro);
        else if (this.appliData.getSynchro().getSessionId().equals("error:Auth"))
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorServerAuthentication", SwingLanguageKeys.App_UserAuthError), getView().getContext());
        else if (this.appliData.getSynchro().getSessionId().equals("error:IdMobile"))
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorIdMobile", SwingLanguageKeys.App_ErrorIdMobile), getView().getContext());
        else if (this.appliData.getSynchro().getSessionId().equals("error:IsMobile"))
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorUserMobile", SwingLanguageKeys.App_ErrorUserMobile), getView().getContext());
        else if (this.appliData.getSynchro().getSessionId().equals("error:Session"))
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorSession", SwingLanguageKeys.App_ErrorSessionCreation), getView().getContext());
        else if (this.appliData.getSynchro().getSessionId().equals("error:Licence"))
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorLicence", SwingLanguageKeys.App_ErrorLicence), getView().getContext());
        else if (this.appliData.getSynchro().getSessionId().equals("error:Db"))
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorDbConnection", SwingLanguageKeys.App_mgErrorDbConnection), getView().getContext());
        else if (this.appliData.getSynchro().getSessionId().equals("error:ConfigFile"))
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorConfig", SwingLanguageKeys.App_ErrorServerConfFile), getView().getContext());
    }

    /**
     * Registers both listeners before the asynchronous preparation. Completion comes back to
     * createNewDatabaseDidFinish, and tasks the server sends during the run come to synchroTask.
     */
    public void createNewDatabase()
    {
        appliData.getSynchro().setListener(this);
        appliData.getSynchro().setListenerTask(this);
        appliData.getSynchro().synchroViewActivate();
        appliData.getSynchro().prepareNewDatabaseAsync();
    }

    /**
     * Left empty; this manager does nothing when an animation ends.
     */
    @Override
    public void endAnimation(String identifier)
    {

    }

    public SwingUserLoginView getView()
    {
        return this.view;
    }

    /**
     * Left empty; this manager runs no asynchronous queries of its own.
     */
    @Override
    public void executeQueryAsyncDidFinish(SwingDataTable dataTable)
    {

    }

    @Override
    public void saveUserInfo()
    {
        // Parallel lists matched by index, five name and value pairs in all. They are final so the
        // worker thread below can capture them.
        final ArrayList<String> names = new ArrayList<String>();
        final ArrayList<String> values = new ArrayList<String>();
        names.add("CompanyCode");
        values.add(this.appliData.getBaseUserData().getCompanyCode());
        names.add("UserName");
        values.add(this.appliData.getBaseUserData().getUserName());
        names.add("ConnectionUUID");
        values.add(this.appliParameters.getParamWithCode("Main.ConnectionUUID"));
        names.add("DeviceModel");
        // Manufacturer and model are joined with one space, and the OS value is prefixed with
        // "Android ".
        values.add(Build.MANUFACTURER + " " + Build.MODEL);
        names.add("OSVersion");
        values.add("Android " + Build.VERSION.RELEASE);

        // A call to the server, so off the UI thread; the login goes on meanwhile, and a failure is
        // shown on the screen in front when the answer comes.
        new Thread()
        {
            @Override
            public void run()
            {
                // A failure is posted to the main looper, because showSaveUserInfoError shows a
                // message box. A success shows nothing.
                if (!appliData.getSynchro().saveUserInfo(names, values))
                    new Handler(Looper.getMainLooper()).post(SwingUserLoginManager.this::showSaveUserInfoError);
            }
        }.start();
    }

    /** While the login screen closes, the message waits for the screen that follows it: the shell */
    private void showSaveUserInfoError()
    {
        // Retries every 100 ms for as long as the current activity is finishing. The activity is
        // read again from appliData on each try.
        if (this.appliData.getActivity().isFinishing())
            new Handler(Looper.getMainLooper()).postDelayed(this::showSaveUserInfoError, 100);
        else
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("App_mgSaveUserInfoError", SwingLanguageKeys.App_mgSaveUserInfoError), this.appliData.getActivity());
    }

    /**
     * Only ReloadShell is handled; every other task value is ignored here.
     */
    @Override
    public void synchroTask(SwingSynchroTaskEnum task)
    {
        // The shell's menu is to be read again from the local database. During the login no shell
        // is open yet: the one that the login opens reads the synchronised database, so
        // synchronizeAsyncDidFinish clears the flag again.
        if (task == SwingSynchroTaskEnum.ReloadShell)
            this.appliData.setReloadShell(true);
    }

    /**
     * Runs the server login off the UI thread. onPostExecute, which runs on the UI thread, decides
     * whether the login ends locally or through the session id checks.
     */
    private class ValidateUserLoginWithoutDbTask extends AsyncTask<Void, Void, Boolean>
    {
        boolean isFallback;
        /**
         * Set only in fallback mode; it stays false for a plain server login, so that path never
         * takes the local branch in onPostExecute.
         */
        boolean isFallBackSuccessful = false;

        public ValidateUserLoginWithoutDbTask(boolean pIsFallback)
        {
            this.isFallback = pIsFallback;
        }

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            // In fallback mode the login result goes into the field and false is returned;
            // otherwise loginUser's result is returned, though onPostExecute does not read it.
            if (this.isFallback)
            {
                this.isFallBackSuccessful = appliData.getSynchro().loginUser(true);
                return false;
            }
            else
                return appliData.getSynchro().loginUser();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // A successful fallback login still needs the local database to accept the user before
            // the connection display starts.
            if (this.isFallBackSuccessful && appliData.getBaseUserData().authenticateUserWithDatabase(appliData.getDatabase()))
            {
                initUserConnectionDisplay();
            }
            else
            {
                // For example, a plain server login arrives here with isFallback false, and a
                // valid session id then calls the listener's validateUserLoginWithoutDbDidFinish
                // with false.
                validateUserLoginWithoutDb(this.isFallback);
            }
        }
    }

}
