/*
 * Creates the shared application data and publishes it through the singleton, then swaps forms
 * inside a single container. The company form is skipped when the server process parameter is "1".
 * A login accepted without a local database makes the login manager create one. A login accepted
 * with the database plays the fading animation, and when it ends the activity hides the form and
 * finishes.
 */
package swingMain.formsv4;

import android.content.Intent;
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
import swingMain.classes.SwingUserLoginManagerListener;

import oblaVex.swingApplication.SwingApplication;

/**
 * The main activity: shows the company step's form in its container until the company code and
 * its sync URL work, then the login form until the user is logged in. It then ends with the result
 * code that makes the launcher open the shell.
 */
public class SwingMobileMainActivity_v4 extends AppCompatActivity implements SwingCompanyAndSyncURL, SwingUserLoginManagerListener {
    /** The result code that makes SwingMobile open the shell */
    public static final int RESULT_OPEN_SHELL = 279816990;

    private SwingApplication application;
    private SwingAppliParameters appliParameters;
    private SwingCompanyManager companyManager;
    private SwingAppliData appliData;
    private SwingUserLoginManager loginManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sw_main_view_v4);

        application = new SwingApplication(this);
        appliParameters = application.getApplicationParams();
        appliData = new SwingAppliData(this, application);
        // Published before either form is built, so code that reaches the data through the
        // singleton finds it.
        SwingAppliDataSingleton.getInstance().setAppliData(appliData);

        // Only the exact value "1" skips the company form; a missing parameter reads as "" and
        // shows it.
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
        // The view is re-added only when it is not already in the container, so a retry reuses the
        // form already shown.
        if (companyManager.getView().getParent() != container) {
            container.removeAllViews();
            container.addView(companyManager.getView());
        }
        companyManager.getView().show();
    }

    @Override
    public void companyCodeAndURLIsWorking() {
        Log.i("SwingMobile", "[SwingMobileMainActivity_v4]{companyCodeAndURLIsWorking} Company step done");
        // A new login manager is made on each call, replacing any earlier one.
        loginManager = new SwingUserLoginManager(this, appliParameters, this);
        ViewGroup container = (ViewGroup) findViewById(R.id.sw_main_formcontainer);
        container.removeAllViews();
        container.addView(loginManager.getView());
        // fill runs before showView, so the form appears already filled.
        loginManager.fill();
        loginManager.showView();
    }

    @Override
    public void validateUserLoginWithoutDbDidFinish(boolean isSessionValid) {
        // Logged in on the server: the local database is made and synchronised, then checked again
        loginManager.createNewDatabase();
    }

    @Override
    public void validateUserLoginWitDbDidFinish(SwingAppliData swingAppliData) {
        SwingUserLoginAnimator animator = new SwingUserLoginAnimator((ViewGroup) findViewById(R.id.sw_main_formcontainer), getSolutionName());
        animator.setListener(() -> {
            loginManager.hideView();
            // Runs only when the animation ends, so the form stays on screen while it fades.
            setResult(RESULT_OPEN_SHELL, new Intent());
            finish();
        });
        animator.animateAlpha();
    }
}
