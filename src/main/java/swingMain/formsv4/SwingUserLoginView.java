/*
 * Binds the login form's inputs from its inflated layout and labels them in the current language.
 * init must run before fill or translateFormWithLanguage, because it looks up the views they use.
 * fill restores the last saved user name, never the password.
 */
package swingMain.formsv4;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elratix.swingmobilelib.R;

import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingUserLoginListener;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;

/**
 * The login form: user name, password and the login button. The button saves the two in the
 * parameters, disables itself and tells the listener.
 */
public class SwingUserLoginView extends LinearLayout implements View.OnClickListener {
    private SwingAppliParameters appliParameters;
    private SwingUserLoginListener listener;
    private EditText userNameInput;
    private EditText passwordInput;
    private Button btLogin;

    public SwingUserLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(SwingMobileMainActivity_v4 activity, SwingAppliData appliData, SwingAppliParameters appliParameters, SwingUserLoginListener listener) {
        this.appliParameters = appliParameters;
        this.listener = listener;
        userNameInput = (EditText) findViewById(R.id.sw_login_username);
        passwordInput = (EditText) findViewById(R.id.sw_login_password);
        btLogin = (Button) findViewById(R.id.sw_login_button);
        // The view itself handles the click, in onClick.
        btLogin.setOnClickListener(this);
        translateFormWithLanguage();
    }

    public void fill() {
        userNameInput.setText(appliParameters.getParamWithCode("Main.UserName"));
    }

    public void translateFormWithLanguage() {
        userNameInput.setHint(SwingLanguage.getInstance().getTextWithKey("SwingUserLoginView_tbUserNamePlaceholder", SwingLanguageKeys.App_Username));
        passwordInput.setHint(SwingLanguage.getInstance().getTextWithKey("SwingUserLoginView_tbPasswordPlaceholder", SwingLanguageKeys.App_Password));
        btLogin.setText(SwingLanguage.getInstance().getTextWithKey("SwingUserLoginView_btConnect", SwingLanguageKeys.App_Connect));
    }

    public void setLoginEnabled(boolean enabled) {
        btLogin.setEnabled(enabled);
        // Half opacity shows the disabled state.
        btLogin.setAlpha(enabled ? 1f : 0.5f);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Both values are stored in the parameters file before the listener runs.
        appliParameters.setParamWithCode("Main.UserName", userNameInput.getText().toString());
        appliParameters.setParamWithCode("Main.UserPassword", passwordInput.getText().toString());
        appliParameters.updateFile();
        // Disabled so a second tap cannot start another login; it stays disabled until
        // setLoginEnabled(true).
        setLoginEnabled(false);
        listener.userLoginDidFinish();
    }
}
