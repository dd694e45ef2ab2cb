/*
 * Drives company setup: the constructor inflates a SwingCompanyView and registers itself as its
 * SwingServerListener, so pressing the view's button saves the code and calls serverViewDidFinish.
 * From there validateCompanyCode sends the saved code to a background lookup,
 * validateServerSynchroURL stores the returned company name and sync URL, and a second background
 * task asks that URL for the server time. validateSOAPWorking marks the process completed and
 * tells the SwingCompanyAndSyncURL callback only when that request succeeds; a failed step shows a
 * message instead of going on.
 */
package swingMain.formsv4;

import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.util.Date;

import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingCompanyAndSyncURL;
import swingMain.classes.SwingServerListener;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroProxy;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingCompanyManager implements SwingServerListener {
    private SwingMobileMainActivity_v4 activity;
    private SwingCompanyAndSyncURL listener;
    private SwingCompanyView view;
    private SwingAppliParameters appliParameters;

    public SwingCompanyManager(final SwingMobileMainActivity_v4 activity,
                        SwingAppliParameters appliParameters,
                        SwingCompanyAndSyncURL callback)
    {
        this.activity = activity;
        this.appliParameters = appliParameters;
        this.listener = callback;

        ViewGroup container = (ViewGroup)activity.findViewById(R.id.sw_main_formcontainer);
        // The weavy layout must hold the device-format label and radio group that
        // SwingCompanyView.init looks up in that mode.
        int viewId = SwingMobileApplication.weavy ? R.layout.weavy_company_view_v4 : R.layout.sw_company_view_v4;
        // Inflated without attaching to the container, which only supplies layout parameters; the
        // caller places the view through getView. The layout's root must be a SwingCompanyView for
        // the cast to hold.
        view = (SwingCompanyView)LayoutInflater.from(activity).inflate(viewId, container, false);
        view.init(activity, appliParameters, this);
    }
    // [main]{validateCompanyCode}
    public void validateCompanyCode() {
        // Reads the value SwingCompanyView.validateForm saved just before calling
        // serverViewDidFinish, so that save has to happen first.
        String code = appliParameters.getParamWithCode("Main.CompanyCode");

        if (!code.isEmpty()) {
            new ValidateCompanyCodeAndGetUrlSyncTask().execute(code);
        }
        else {
            activity.addCompagnyManager();
        }
    }
    // [main]{validateServerSynchroURL}
    public void validateServerSynchroURL(String companyName, String syncURL) {
        if (syncURL != null && !syncURL.isEmpty()) {
            appliParameters.setParamWithCode("Main.CompanyName", companyName);
            appliParameters.setParamWithCode("Synchro.SyncUrl", syncURL);
            appliParameters.setParamWithCode("SyncUrlLastUpdatedDate", SwingConvert.dateTimeToString(new Date()));
            // One updateFile call after all three values are set; the URL stays stored even if the
            // server check below fails.
            appliParameters.updateFile();
            
            new ValidateSOAPWorkingOnSyncyURL().execute(syncURL);
        }
        else {
            Toast.makeText(activity, "NO sync URL found", Toast.LENGTH_SHORT).show();
        }
    }
    // [main]{validateSOAPWorking}
    public void validateSOAPWorking(String serverDateTime, SwingError wsError) {
        // Success needs a non-null reply, no error recorded in wsError and no "error:" prefix; the
        // task below turns a null reply into "", so for its results the outcome rests on the last
        // two tests.
        if ((serverDateTime != null)                   &&
            (wsError.getError() == null)                &&
           !serverDateTime.startsWith("error:"))
        {
            appliParameters.setParamWithCode("Main.ServerProcessCompleted", "1");
            appliParameters.updateFile();
            listener.companyCodeAndURLIsWorking();
        }
        else {
            Log.e("SwingMobile", "[main]{validateSOAPWorking} Connexion to swing server failed");
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorWebservice", SwingLanguageKeys.App_mgWebserviceError), activity);
        }
    }

    public void translateFormWithLanguage() {
        view.translateFormWithLanguage();
    }
    public SwingCompanyView getView() { return view; }

    @Override
    public void serverViewDidFinish() {
        validateCompanyCode();
    }
    @Override
    public void endAnimation(String key) {
    }
    // -------------------------------------- //
    // ValidateCompanyCodeAndGetUrlSyncTask() //
    // -------------------------------------- //
    private class ValidateCompanyCodeAndGetUrlSyncTask extends AsyncTask<String, Void, String[]> {
        // [company]{validateCompanyCode} => [main]{validateServerSynchroURL}
        @Override
        protected String[] doInBackground(String... companyCode) {
            // Runs off the UI thread; the code is upper-cased, e.g. "abc" is looked up as "ABC",
            // and the URL currently typed in the view goes along with it.
            return SwingApplication.getApplicationSynchroUrlAttributesWithCompanyCode(companyCode[0].toUpperCase(),
                    activity,
                    view.getProvidedUrl());
        }
        @Override
        protected void onPostExecute(String[] response) {
            // A first element starting with "error:" marks failure; otherwise elements 1 and 2 are
            // read as company name and sync URL.
            String result = response[0];
            final String errorPrefix = "error:";
            if (result.startsWith(errorPrefix)) {
                // The prefix is cut before display, so "error:Unknown code" shows "Unknown code".
                SwingMessageBox.showInfoMessage(activity.getResources().getString(R.string.swingmobile_app_name),
                        result.substring(errorPrefix.length()),
                        activity);
                // Reveals the URL field so a server address can be entered before trying again.
                view.showSyncUrlField();
                activity.addCompagnyManager();
            }
            else {
                String companyName = response[1];
                String url = response[2];
                validateServerSynchroURL(companyName, url);
            }
        }
    }
    
    // ------------------------------------ //
    // ValidateSOAPWorkingOnSyncyURL task   //
    // ------------------------------------ //
    private class ValidateSOAPWorkingOnSyncyURL extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs the latter on the UI
         * thread after the former returns.
         */
        private SwingError wsError;
        //  Calls validateSOAPWorking
        @Override
        protected String doInBackground(String... urls) {
            SwingSynchroProxy ws = new SwingSynchroProxy(urls[0], activity);
            StringBuilder serverDateTime =
                ws.getServerDateTime(wsError = new SwingError());
           return (serverDateTime != null) ? serverDateTime.toString(): "";
        }
        @Override
        protected void onPostExecute(String result) {
            validateSOAPWorking(result, wsError);
        }
    }
}
