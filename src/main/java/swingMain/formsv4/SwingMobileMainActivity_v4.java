package swingMain.formsv4;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliDataSingleton;
import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingCompanyAndSyncURL;

import oblaVex.swingApplication.SwingApplication;

/**
 * The main activity: shows the company step's form in its container until the company code and
 * its sync URL work.
 */
public class SwingMobileMainActivity_v4 extends AppCompatActivity implements SwingCompanyAndSyncURL {
    private SwingApplication application;
    private SwingAppliParameters appliParameters;
    private SwingCompanyManager companyManager;
    private SwingAppliData appliData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sw_main_view_v4);

        application = new SwingApplication(this);
        appliParameters = application.getApplicationParams();
        appliData = new SwingAppliData(this, application);
        SwingAppliDataSingleton.getInstance().setArgAppliData(appliData);

        if (appliParameters.getParamWithCode("Main.ServerProcessCompleted").equals("1")) {
            companyCodeAndURLIsWorking();
        }
        else {
            addCompagnyManager();
        }
    }

    public SwingAppliData getAppliData() {
        return appliData;
    }

    public String getSolutionName() {
        return SwingMobileApplication.getParameter("SOLUTION");
    }

    /** Shows the company form in the container, the same form again after a failed step */
    public void addCompagnyManager() {
        if (companyManager == null) {
            companyManager = new SwingCompanyManager(this, appliParameters, this);
        }
        ViewGroup container = (ViewGroup) findViewById(R.id.sw_main_formcontainer);
        if (companyManager.getView().getParent() != container) {
            container.removeAllViews();
            container.addView(companyManager.getView());
        }
        companyManager.getView().show();
    }

    @Override
    public void companyCodeAndURLIsWorking() {
        Log.i("SwingMobile", "[SwingMobileMainActivity_v4]{companyCodeAndURLIsWorking} Company step done");
    }
}
