/*
 * A form view for the company code and sync URL which, when SwingMobileApplication.weavy is set,
 * also offers a device-format radio group. The constructors only pass through to LinearLayout;
 * init must run after inflation, since it finds the child views, sets the click handler, builds
 * the weavy controls or the solution colour, then translates labels and fills saved values. A
 * click calls validateForm, which saves the fields and calls the listener's serverViewDidFinish;
 * the manager later calls showSyncUrlField and reads getProvidedUrl.
 */
package swingMain.formsv4;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingServerListener;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingCompanyView extends LinearLayout implements View.OnClickListener {
    SwingAppliParameters appliParameters;
    private SwingServerListener listener;
    private EditText companyCodeInput;
    private EditText serverAddressInput;
    private Button btValidate;
    private Context context;
    /**
     * Only assigned in weavy mode, and validateForm reads it only then.
     */
    private RadioGroup deviceFormatGroup;

    public SwingCompanyView(Context context) {
        super(context);
    }
    public SwingCompanyView(Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    public SwingCompanyView(Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public SwingCompanyView(Context context, final AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds one device-format choice: its view id is the format constant itself, so the group's
     * checked id later gives the format directly, and it starts checked when that constant equals
     * the application's default format.
     */
    private void addRadioButton(String textKey, SwingLanguageKeys defaultText, int padding, int deviceFormat){
        int defaultFormat = SwingMobileApplication.getDefaultDeviceFormat();
        RadioButton radioButton = new RadioButton(context);
        radioButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf"));
        radioButton.setText(SwingLanguage.getInstance().getTextWithKey(textKey, defaultText));
        radioButton.setTextColor(Color.WHITE);
        // Single enabled-state colour list giving the button tint #F96224.
        ColorStateList csl=new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled}},new int[]{SwingConvert.stringToUIColor("#F96224")});
        radioButton.setButtonTintList(csl);
        radioButton.setId(deviceFormat);
        radioButton.setPadding(0,padding,0,padding);
        // Toggled before being added; e.g. with a default equal to DEVICE_FORMAT_TABLET, the
        // tablet choice opens checked.
        if(defaultFormat  == deviceFormat) radioButton.toggle();
        deviceFormatGroup.addView(radioButton);
    }

    public void init(final Context ctx, SwingAppliParameters appliParameters, SwingServerListener callback) {
        // The context is stored first because addRadioButton uses it for fonts and new views.
        this.context = ctx;
        this.appliParameters = appliParameters;
        this.listener = callback;

        companyCodeInput = (EditText) findViewById(R.id.sw_serverelogin_compagnycode);
        serverAddressInput = (EditText) findViewById(R.id.sw_serverelogin_url);
        btValidate = (Button) findViewById(R.id.sw_serverelogin_button);
        btValidate.setOnClickListener(this);
        if(SwingMobileApplication.weavy){
            Typeface OpenSans = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
            companyCodeInput.setTypeface(OpenSans);
            serverAddressInput.setTypeface(OpenSans);
            btValidate.setTypeface(OpenSans);

            TextView txt=(TextView) findViewById(R.id.sw_device_format);
            txt.setText(SwingLanguage.getInstance().getTextWithKey("App_DeviceFormat",SwingLanguageKeys.App_DeviceFormat));
            txt.setTypeface(OpenSans);

            deviceFormatGroup= (RadioGroup) findViewById(R.id.sw_radio_group);
            // 10 dp converted to pixels, used as the group's left padding and as top and bottom
            // padding of each button.
            int padding = SwingConvert.dpValueOf(10,context);
            deviceFormatGroup.setPadding(padding,0,0,0);

            addRadioButton("App_DFAuto", SwingLanguageKeys.App_DFAuto, padding, SwingMobileApplication.DEVICE_FORMAT_AUTO);
            addRadioButton("App_DFTablet", SwingLanguageKeys.App_DFTablet, padding, SwingMobileApplication.DEVICE_FORMAT_TABLET);
            addRadioButton("App_DFSmartphone", SwingLanguageKeys.App_DFSmartphone, padding, SwingMobileApplication.DEVICE_FORMAT_SMARTPHONE);
        } else {
            String solution = SwingMobileApplication.getParameter("SOLUTION");
            // Outside weavy the SOLUTION parameter only picks the button colour: "SWS4" gives
            // #FFAE46, anything else #26A3E6.
            setSolutionTheme(solution.equals("SWS4"));
        }
        // Both run last because they use the fields looked up above.
        translateFormWithLanguage();
        fill();
    }
       
    private void setSolutionTheme(boolean isSWS4) {
        if (isSWS4) {
            btValidate.setBackgroundColor(SwingConvert.stringToUIColor("#FFAE46"));
        }
        else {
            btValidate.setBackgroundColor(SwingConvert.stringToUIColor("#26A3E6"));
        }
    }

    private void fill() {
        // The launcher's default company code until a code is saved
        companyCodeInput.setText(appliParameters.getParamWithCode("Main.CompanyCode", SwingMobileApplication.getParameter("DEFAULT_COMPANY_CODE")));
        // Places the caret after the filled code.
        companyCodeInput.setSelection(companyCodeInput.getText().length());
        String syncurl = appliParameters.getParamWithCode("Synchro.SyncUrl", "");
        // Shown lower-cased, so a URL saved upper-cased by validateForm reappears lower-cased.
        serverAddressInput.setText(syncurl.toLowerCase());
    }

    public EditText getCompanyCodeInput() { return companyCodeInput; }

    public void validateForm() {
        String code = companyCodeInput.getText().toString();
        String syncurl = serverAddressInput.getText().toString();
        // Only the company code is required; an empty URL is saved as empty.
        if (!code.isEmpty()) {
            appliParameters.setParamWithCode("Main.CompanyCode", code.toUpperCase());
            // Both values are stored upper-cased, e.g. "abc" as "ABC".
            appliParameters.setParamWithCode("Synchro.SyncUrl", syncurl.toUpperCase());
            if(SwingMobileApplication.weavy) {
                // Saved as the checked button id in decimal; with nothing checked RadioGroup
                // reports -1, stored as "-1".
                appliParameters.setParamWithCode("Main.DeviceFormat",String.format("%d", deviceFormatGroup.getCheckedRadioButtonId()));
            }
            appliParameters.updateFile();

            // Saved before notifying, because the manager's validateCompanyCode reads the code
            // back from the parameters.
            listener.serverViewDidFinish();
        }
        else {
            // Empty code: a message is shown and nothing is saved.
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingServerView_mgPasswordRequired", "Veuillez renseigner le code soci\u00e9t\u00e9"), context, false);
        }
    }

    public void translateFormWithLanguage() {
        // Needs init to have found the button and fields; the manager also calls it through its
        // own translateFormWithLanguage.
        btValidate.setText(SwingLanguage.getInstance().getTextWithKey("SwingServerView_btValidate", SwingLanguageKeys.App_OK));
        String synchroUrlPlaceholder = SwingLanguage.getInstance().getTextWithKey("SwingServerView_tbServerAddressPlaceholder",
                "http://exemple/Sync.asmx");
        serverAddressInput.setHint(synchroUrlPlaceholder);
        String companyCodePlaceholder = SwingLanguage.getInstance().getTextWithKey("SwingServerView_tbCompanyCodePlaceholder",
                SwingLanguageKeys.App_CompanyCode);
        companyCodeInput.setHint(companyCodePlaceholder);
    }

    public void showSyncUrlField()
    {
        // Called by the manager after a failed company lookup so a server address can be entered.
        serverAddressInput.setVisibility(View.VISIBLE);
    }

    public void show() { this.setVisibility(View.VISIBLE);}
    public void hide() { this.setVisibility(View.GONE);}

    /**
     * Replaces the listener given to init.
     */
    public void setListener(SwingServerListener l) { listener = l; }

    // ----------------- //
    // OnClickListeners  //
    // ----------------- //
    @Override
    public void onClick(View v) {
        // Every click routed here, such as the validate button's set up in init, submits the form.
        validateForm();
    }

    // ----------------- //
    // SyncUrl provided  //
    // ----------------- //
	public String getProvidedUrl() { return serverAddressInput.getText().toString(); }
}
