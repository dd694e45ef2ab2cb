/*
 * Wraps a SwingSynchroEngine that it builds and registers itself as the listener of, so every
 * engine call goes through this object and every engine callback comes back to it. The static
 * SwingMobileApplication.swingV4 flag selects the engine variant used for login and remote SQL.
 * The last session id the engine reported is cached here. A progress dialog is shown in the
 * engine's activity, kept up to date from the engine's progress and message callbacks, and closed
 * when an async job finishes. Finish events go to the optional listener; task and user-info
 * callbacks go to listenerTask.
 */
package oblaVex.swingSynchro;

import android.app.Activity;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingBaseUserData;

import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellProgressView.SwingShellProgressView;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroEngine;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroEngineListener;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroTaskEnum;
import oblaVex.swingUtils.SwingConvert;

public class SwingSynchro implements SwingSynchroEngineListener{

    /**
     * Cached copy of the engine's session id, set after each login and refreshed by getSessionId
     * when it is null or holds an "error:" value.
     */
    private String session_Id;

    private SwingSynchroEngine synchroEngine;
    private SwingSynchroListener listener;
    private SwingSynchroTaskListener listenerTask;
    /**
     * Volatile so that a view assigned in synchroViewInit is visible to whichever thread runs the
     * engine's UI callbacks, which read it.
     */
    private volatile SwingShellProgressView synchroView;

    public SwingSynchro(Activity act, SwingDatabase db, String connection_UUID, SwingBaseUserData userData, SwingAppliParameters paramsAppli)
    {
        // The engine keeps the activity; the progress-view methods later cast it to
        // AppCompatActivity, so it must be one.
        synchroEngine = new SwingSynchroEngine(db, connection_UUID, userData, paramsAppli, act);
        // From here on the engine reports through the SwingSynchroEngine* callbacks below, which
        // is why the constructor must register before any async call is made.
        synchroEngine.setListener(this);
    }

    public boolean loginUser()
    {
        return loginUser(false);
    }

    public boolean loginUser(boolean isImport)
    {
        boolean resBool;
        // isImport only matters on the V4 path; the V3 loginUser ignores it.
        if (SwingMobileApplication.swingV4)
            resBool = synchroEngine.loginUserEx(false, isImport);
        else
            resBool = synchroEngine.loginUser();
        // Each login takes the engine's id of this session, never the cached id of an earlier one.
        session_Id = synchroEngine.getSessionId();
        return resBool;
    }

    public boolean logoutUser()
    {
        // session_Id is not cleared here, so getSessionId keeps returning the cached value
        // until the next login.
        return synchroEngine.logoutUser();
    }

    public boolean loginUserAuto()
    {
        boolean resBool;
        resBool = synchroEngine.loginUserAuto();
        session_Id = synchroEngine.getSessionId();
        return resBool;
    }

    public boolean loginUserExAuto()
    {
        boolean resBool;
        resBool = synchroEngine.loginUserExAuto();
        session_Id = synchroEngine.getSessionId();
        return resBool;
    }

    public boolean isSessionOnline()
    {
        return synchroEngine.isSessionOnline();
    }

    /**
     * Builds one semicolon-separated string per list after passing each item through
     * SwingConvert.cleanCSV, e.g. names ["a","b"] become "a;b". A null or empty list gives "".
     */
    public boolean saveUserInfo(ArrayList<String> infoNames, ArrayList<String>infoValues)
    {
        String names = "";
        if(infoNames != null) {
            for (int i = 0; i < infoNames.size(); i ++)
            {
                String oneString = SwingConvert.cleanCSV(infoNames.get(i));
                // The first item is taken as is, so the joined string never begins with a
                // separator.
                if (i > 0)
                    names = String.format("%s;%s", names, oneString);
                else
                    names = oneString;
            }
        }

        String values = "";
        if(infoValues != null) {
            for (int i = 0; i < infoValues.size(); i ++)
            {
                String oneString = SwingConvert.cleanCSV(infoValues.get(i));
                if (i > 0)
                    values = String.format("%s;%s", values, oneString);
                else
                    values = oneString;
            }
        }
        return synchroEngine.saveUserInfo(names, values);
    }

    public SwingDataTable executeQuery(String query)
    {
        return synchroEngine.executeQuery(query);
    }

    public String remoteSql(String sql, String params)
    {
        String resStr;
        // The same global flag as in loginUser picks the V4 or V3 remote SQL call; the result
        // string is returned unchanged.
        if (SwingMobileApplication.swingV4)
            resStr = synchroEngine.remoteSqlV4(sql, params);
        else
            resStr = synchroEngine.remoteSqlV3(sql, params);
        return resStr;
    }

    public void createNewDatabaseAsync()
    {
        synchroEngine.createNewDatabaseAsync();
    }

    public void prepareNewDatabaseAsync()
    {
        synchroEngine.prepareNewDatabaseAsync();
    }

    public String processGenericRowsInDatabase( String requests, boolean isHtmlCsv)
    {
        return synchroEngine.processGenericRowsInDatabase(requests, isHtmlCsv);
    }

    public String updateRowsInDatabase(String query, String cols, String rows, boolean isHtmlCsv, int commitIfPartLargerThanBytes)
    {
        return synchroEngine.updateRowsInDatabase(query, cols, rows, isHtmlCsv, commitIfPartLargerThanBytes);
    }

    public String addGPSPosition(String requests)
    {
        return synchroEngine.addGPSPosition(requests);
    }

    public String sendEvent(String eventName, String eventValues, String prmString, String eventImageType, String eventImageData, String eventAuthor, String eventQuestion, String eventAnswer)
    {
        return synchroEngine.sendEvent(eventName, eventValues, prmString, eventImageType, eventImageData, eventAuthor, eventQuestion, eventAnswer);
    }

    public String executePlugin(String pluginName, String pluginParams, String prmString)
    {
        return synchroEngine.executePlugin(pluginName, pluginParams, prmString);
    }

    public String webserviceDiva( String host, String port, String apiKey, String actionName, String paramsCSV)
    {
        return synchroEngine.webserviceDiva(host, port, apiKey, actionName, paramsCSV);
    }

    public String externalHttpCall( String url, String headers, String method, String body, String proxies)
    {
        return synchroEngine.externalHttpCall(url, headers, method, body, proxies);
    }

    public void synchronizeAsync(int synchronisationProfile)
    {
        synchroEngine.synchronizeAsync(synchronisationProfile);
    }

    public boolean synchronize(int synchronisationProfile)
    {
        return synchroEngine.synchronize(synchronisationProfile);
    }

    public boolean updateDb(int userNumber)
    {
        return synchroEngine.updateDb(userNumber);
    }

    /**
     * Both texts are looked up by key in SwingLanguage. The dialog is added to the activity's
     * support fragment manager under a fixed tag. The keep-screen-on flag is set through
     * runOnUiThread so the window is changed on the UI thread, and synchroViewClose clears it
     * again.
     */
    private void synchroViewInit()
    {
        String title = SwingLanguage.getInstance().getTextWithKey("SwingSynchro_lbSynchronization", SwingLanguageKeys.App_lbSync);
        String message = SwingLanguage.getInstance().getTextWithKey("SwingSynchro_mgInitialisation", SwingLanguageKeys.App_mgSyncInit);
        FragmentManager fragmentManager = ((AppCompatActivity)synchroEngine.getActivity()).getSupportFragmentManager();

        // Each call makes a new view and replaces the reference, so only the latest dialog can be
        // closed by synchroViewClose.
        synchroView = SwingShellProgressView.newInstance(title, message);
        synchroView.show(fragmentManager, "swing_fragment_alert");

        synchroEngine.getActivity().runOnUiThread(() -> synchroEngine.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    public void synchroViewActivate()
    {
        synchroViewInit();
    }

    /**
     * Does nothing unless a view exists and is showing. The reference is not cleared afterwards,
     * so the UI callbacks rely on isShowing to skip a removed dialog.
     */
    public void synchroViewClose()
    {
        if (synchroView != null) {
            if (synchroView.isShowing()) {
                // 10000 is what SwingSynchroEngineUiProgress sends for a progress string of "100",
                // so the bar reads full before the dialog is removed.
                synchroView.setProgress(10000);
                ((AppCompatActivity) synchroEngine.getActivity()).getSupportFragmentManager().beginTransaction().remove(synchroView).commitAllowingStateLoss();
                synchroEngine.getActivity().runOnUiThread(() -> synchroEngine.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
            }
        }
    }


    /*
     * region SwingSynchro - Getters and Setters
     */

    public String getSessionId()
    {
        // A null or "error:"-prefixed id is fetched again from the engine on every read, so a
        // failed login can be retried without calling login again.
        if ((session_Id == null) || session_Id.startsWith("error:"))
            session_Id = synchroEngine.getSessionId();
        return session_Id;
    }

    public void setSession_Id(String session_Id)
    {
        this.session_Id = session_Id;
    }

    @Override
    public void SwingSynchroEngineCreateNewDatabaseAsyncDidFinish()
    {
        // The dialog is closed before the listener is told, so a listener that shows its own UI
        // finds the progress view already gone.
        synchroViewClose();
        if (listener != null)
            listener.createNewDatabaseDidFinish();
    }

    @Override
    public void SwingSynchroEngineSynchronizeAsyncDidFinish()
    {
        synchroViewClose();
        if (listener != null)
            listener.synchronizeAsyncDidFinish();
    }

    @Override
    public void SwingSynchroEngineExecuteQueryAsyncDidFinish(SwingDataTable ds)
    {
        // Query results are only forwarded; no progress view is closed for this callback.
        if (listener != null)
            listener.executeQueryAsyncDidFinish(ds);
    }

    @Override
    public void SwingSynchroEngineSynchroTask(SwingSynchroTaskEnum task)
    {
        // listenerTask is the login manager, registered before its synchronisation.
        listenerTask.synchroTask(task);
    }

    @Override
    public void SwingSynchroEngineUiMessageInfo(String msg)
    {
        // Messages that arrive while no dialog is showing are dropped.
        if (synchroView != null) {
            if (synchroView.isShowing()) {
                synchroView.setTextStatus(msg);
            }
        }
    }

    @Override
    public void SwingSynchroEngineUiMessageError(String msg)
    {
        if (synchroView != null) {
            if (synchroView.isShowing()) {
                synchroView.setTextStatus(msg);
            }
        }
    }

    @Override
    public void SwingSynchroEngineUiProgress(String progress)
    {
        if (synchroView != null) {
            if (synchroView.isShowing()) {
                // The engine sends a percentage as text; "37.5" becomes 3750 on a 0 to 10000
                // scale. Text that is not a number makes parseFloat throw NumberFormatException.
                synchroView.setProgress((int) (Float.parseFloat(progress) * 100));
            }
        }
    }

    @Override
    public void SwingSynchroEngineHideSyncUI()
    {
        synchroViewClose();
    }

    public void setListener(SwingSynchroListener listener)
    {
        this.listener = listener;
    }

    /**
     * Unlike listener, listenerTask is called without a null check in
     * SwingSynchroEngineSynchroTask and saveUserInfo, so it has to be set before the engine raises
     * either callback.
     */
    public void setListenerTask(SwingSynchroTaskListener listenerTask)
    {
        this.listenerTask = listenerTask;
    }

    @Override
    public void saveUserInfo()
    {
        listenerTask.saveUserInfo();
    }

    public SwingSynchroEngine getSynchroEngine()
    {
        return synchroEngine;
    }

}
