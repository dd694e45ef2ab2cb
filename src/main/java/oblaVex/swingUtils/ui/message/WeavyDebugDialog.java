/*
 * A dialog fragment that lets the user toggle two debug flags kept as static fields on
 * SwingMobileApplication: showing untranslated text and outlining controls. newInstanceDebug packs
 * the title and localized OK and Cancel labels into the arguments bundle. onViewCreated reads
 * them, seeds the two checkboxes from the current flags and wires both buttons through addButton.
 * On OK, each checkbox that differs from its flag updates that flag and the matching application
 * parameter as "1" or "0", and either button then dismisses the dialog. The checkboxes and shell
 * view are static fields, so the click handler always reads those set by the most recent
 * onViewCreated.
 */
package oblaVex.swingUtils.ui.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * The choice is applied inside the OK handler rather than reported through the IDialog methods
 * below.
 */
public class WeavyDebugDialog extends DialogFragment implements IDialog {
    
    /**
     * Static and shared by every instance; assigned in newInstanceDebug and again in
     * onViewCreated.
     */
    private static SwingShellMainView shellMainView;
    
    /**
     * Bundle keys written in newInstanceDebug and read back in onViewCreated.
     */
    private static final String TITLE = "title";
    private static final String YES_BUTTON = "yesTextButton";
    private static final String NO_BUTTON = "noTextButton";
    /**
     * Static, so the click lambda in addButton reads the checkboxes of the most recently created
     * view.
     */
    private static CheckBox displayControlsOutline;
    private static CheckBox dontTranslateTextCheckBox;

    public WeavyDebugDialog() {
        // Required empty public constructor
    }

    /**
     * With a null container, as a dialog usually gets, the layout comes back unattached; otherwise
     * this two-argument inflate attaches it to the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        return inflater.inflate(R.layout.weavy_debug_dialog_view, container);
    }

    //==================================================

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog is shown by the shell main view; made again by the system (after the process
        // ended) without newInstanceDebug, it takes that view from its host.
        shellMainView = (SwingShellMainView) requireActivity();

        // getArguments assumes the fragment was built by newInstanceDebug or restored with its
        // bundle; without arguments this call fails.
        String title = getArguments().getString(TITLE);
        TextView titleText = view.findViewById(R.id.dialog_title);
        titleText.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        titleText.setText(title);

        dontTranslateTextCheckBox = view.findViewById(R.id.translate_text_checkbox);
        dontTranslateTextCheckBox.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        dontTranslateTextCheckBox.setText(SwingLanguage.getInstance().getTextWithKey("App_DontTranslateText", SwingLanguageKeys.App_DontTranslateText));
        // The checkbox starts from the current flag, so the OK handler can detect a change by
        // comparing the two.
        dontTranslateTextCheckBox.setChecked(SwingMobileApplication.debugDontTranslateText);

        displayControlsOutline = view.findViewById(R.id.display_controls_outline_checkbox);
        displayControlsOutline.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        displayControlsOutline.setText(SwingLanguage.getInstance().getTextWithKey("App_DisplayControlsOutline", SwingLanguageKeys.App_DisplayControlsOutline));
        displayControlsOutline.setChecked(SwingMobileApplication.debugDisplayControlsOutline);


        Button buttonYes = view.findViewById(R.id.dialog_primary_button);
        // The indexes 1 and 2 are not read by the handler, which tells the buttons apart by view
        // id.
        addButton(buttonYes, getArguments().getString(YES_BUTTON), 1);

        Button buttonNo = view.findViewById(R.id.dialog_secondary_button);
        addButton(buttonNo, getArguments().getString(NO_BUTTON), 2);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Replaces the default window background with a rounded transparent box; by onStart the
        // dialog and its window exist.
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_box_transparent));
    }

    /**
     * Create an instance of this dialog
     * @param title                - the title to display
     * @param mainView             - the shell main view holding the application parameters
     * @return                     - the instance of the dialog ready to be displayed
     */
    public static WeavyDebugDialog newInstanceDebug(String title, SwingShellMainView mainView) {
        // The OK handler reads this static view; onViewCreated sets it again from the dialog's host,
        // the shell main view that shows it.
        shellMainView = mainView;
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        // Labels are resolved here, so they stay in the language that was active when the dialog
        // was created.
        args.putString(YES_BUTTON, SwingLanguage.getInstance().getTextWithKey("Gen_OK", SwingLanguageKeys.App_OK));
        args.putString(NO_BUTTON, SwingLanguage.getInstance().getTextWithKey("Gen_Annuler", SwingLanguageKeys.App_Cancel));

        WeavyDebugDialog fragment = new WeavyDebugDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setLockAndWait() {
    }

    @Override
    public int getButtonIndexSelected() {
        // No button index is tracked, so this is always -1.
        return -1;
    }

    private void addButton(Button button, String text, int buttonIndex) {
        button.setTypeface(SwingFontManager.getFont("OpenSans-SemiBold", getContext()));

        button.setText(text);

        button.setOnClickListener(clicked -> {
            // Only the primary button saves; the secondary one falls through to dismiss and acts
            // as cancel.
            if(clicked.getId() == R.id.dialog_primary_button){
                boolean somethingChange = false;

                // Example: the flag is false and the box is checked, so the flag becomes true and
                // Debug.DontTranslateText is set to "1".
                if(SwingMobileApplication.debugDontTranslateText != dontTranslateTextCheckBox.isChecked()){
                    somethingChange = true;
                    SwingMobileApplication.debugDontTranslateText = dontTranslateTextCheckBox.isChecked();
                    shellMainView.getApplicationData().getApplicationParams().setParamWithCode("Debug.DontTranslateText", SwingMobileApplication.debugDontTranslateText ? "1" : "0");
                }
                if(SwingMobileApplication.debugDisplayControlsOutline != displayControlsOutline.isChecked()){
                    somethingChange = true;
                    SwingMobileApplication.debugDisplayControlsOutline = displayControlsOutline.isChecked();
                    shellMainView.getApplicationData().getApplicationParams().setParamWithCode("Debug.DisplayControlsOutline", SwingMobileApplication.debugDisplayControlsOutline ? "1" : "0");
                }

                // persist the parameters only when a debug option changed
                if(somethingChange) {
                    shellMainView.getApplicationData().getApplicationParams().updateFile();
                }
            }
            // Runs for both buttons, after any saving.
            dismiss();
        });
    }

    @Override
    public void close() {
        // Closing from code bypasses the OK handler, so no checkbox change is saved.
        dismiss();
    }
}
