/*
 * Builds a debug screen with three modes: a log viewer, a SQL query runner and a variable browser.
 * Three toolbar buttons switch between them by showing one RelativeLayout and hiding the other
 * two. Each mode builds its data as an HTML table on a background thread, posts it to the UI
 * thread and loads it into that mode's WebView. A WebViewDebugClient then runs
 * RunnableWebViewDidFinished, which hides the activity indicator and waiting message shown before
 * the thread started. The isInit flag mutes value-changed callbacks while combos are filled in
 * code, so filling a list does not start a render.
 */
package oblaVex.swingDebug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.Callable;

import telroRo.SwingCollection;
import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.swingButton.forms.SwingButton;
import telroRo.swingButtonAutoBg.SwingButtonAutoBg;
import telroRo.swingComboBox.classes.SwingComboBoxSelectionModeType;
import telroRo.swingComboBox.forms.SwingComboBox;
import telroRo.swingControl.forms.SwingControlView;
import telroRo.swingTextBox.forms.SwingTextBox;
import telroRo.swingTextBoxMultiline.forms.SwingTextBoxMultiline;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataColumn;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDataType.SwingMutableBoolean;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingNavigationController.SwingNavigationBarView;
import oblaVex.swingNavigationController.SwingNavigationControllerView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellStaticFunction;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingDebugView extends SwingShellStaticFunction implements SwingControlEditionListener {
    /**
     * Holds every child view found by registerViews. It is null until initDisplay runs, so every
     * other init and render method must be called after it.
     */
    private ViewHolder vHolder;
    /**
     * Hex colour strings chosen by initDisplay from the theme or its fallbacks. getBackgroundColor
     * picks one per log level, and the header pair styles the title row of each generated table.
     */
    private String infoColor, warningColor, errorColor, defaultColor;
    private String headerBackgroundColor, headerTextColor, separatorColor;
    /**
     * Snapshots of the module combo and search box, taken by showDebugResult on the UI thread. The
     * background render and writeHtmlRowContent read these fixed values. An empty selectedModule
     * means all modules.
     */
    private String selectedModule, searchString;
    private SwingDebug debug;
    /**
     * Row cap for session mode: 50, 100 or 500 from the radio group. It keeps its previous value
     * when none of the three is checked.
     */
    private int numberOfLines;
    /**
     * moduleListLoadingNeeded is true when no module is selected; it asks the render to rebuild
     * the module combo from the modules it meets. While isInit is true, showDebugResult and the
     * query button return at once. It is set around code that fills or refreshes combos, because
     * their value-changed targets would otherwise call showDebugResult.
     */
    private boolean moduleListLoadingNeeded, isInit;
    /**
     * Table picker for query mode. It is built and filled on the first press of the table list
     * button and reused afterwards, so later presses do not query the database again.
     */
    private SwingControlEdition ceTableSelection;

    /**
     * The fields are grouped by mode: toolbar buttons and root layouts; log filters and log
     * WebView; query editor with its two buttons and WebView; variable group combo with its
     * WebView.
     */
    private class ViewHolder {
        // toolbar
        SwingButtonAutoBg btnModeDebug, btnModeRequete, btnModeVariable;
        // controles debug a afficher / cacher
        RelativeLayout layRootDebug, layRootRequete, layRootVariable;
        RadioButton radioNbLignes50, radioNbLignes100, radioNbLignes500, radioSession, radioFichier;
        RadioGroup radioGroupNbLignes, radioGroupAffichage;
        SwingButton btSupprFichiers;
        SwingComboBox comboFichier;
        SwingComboBox variableComboGroup;
        SwingComboBox comboModule;
        SwingTextBox txtRecherche;
        TextView lbNbLignes, lbFichier, lbModule, lbRecherche,lbAffichage, lbRequete, lbVariable;
        WebView webViewDebug, webViewRequete, webViewVariable;
        SwingButton btnListeTables, btnExecRequete;
        SwingTextBoxMultiline txtRequete;
    }


    /**
     * Reports the end of a page load once, skipping finishes that belong to a redirect. One
     * instance is created per load, bound to the WebView it loads into and to the runnable to run
     * on completion.
     */
    private class WebViewDebugClient extends WebViewClient {
        /**
         * loadingFinished starts true, so the first URL followed is not taken for a redirect.
         * redirect marks a URL change that arrived while a load was still running.
         */
        private boolean loadingFinished = true;
        private boolean redirect = false;
        private WebView webView;
        private Runnable runnable;

        public WebViewDebugClient(WebView webView, Runnable runnableWebDidFinished) {
            this.webView = webView;
            runnable = runnableWebDidFinished;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
            // A new URL that arrives before the current page finished counts as a redirect, so the
            // abandoned page's finish event will not trigger the callback.
            if (!loadingFinished)
                redirect = true;

            loadingFinished = false;
            // The URL is loaded into the same WebView, and returning true tells the WebView this
            // handler took care of the navigation.
            webView.loadUrl(urlNewString);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) { loadingFinished = false; }

        @Override
        public void onPageFinished(WebView view, String url){
            // Trace: a load starts (loadingFinished false) and a redirect arrives (redirect true).
            // The first finish only clears redirect. The second finish sets loadingFinished and
            // runs the callback once.
            if(!redirect) { loadingFinished = true; }
            if(loadingFinished && !redirect) {
                if(runnable != null) {
                    runnable.run();
                }
            }
            else {
                redirect = false;
            }
        }
    }


    /**
     * Switches the log filters between session mode (row count choice) and file mode (file combo
     * and delete button), then re-renders. INVISIBLE is used rather than GONE, so the hidden
     * widgets keep their space in the layout.
     */
    private class RadioButtonAffichageChanged implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (vHolder.radioSession.isChecked()) {
                vHolder.lbNbLignes.setVisibility(View.VISIBLE);
                vHolder.radioGroupNbLignes.setVisibility(View.VISIBLE);
                vHolder.lbFichier.setVisibility(View.INVISIBLE);
                vHolder.comboFichier.setVisibility(View.INVISIBLE);
                vHolder.btSupprFichiers.setVisibility(View.INVISIBLE);
            }
            else if (vHolder.radioFichier.isChecked()) {
                vHolder.lbNbLignes.setVisibility(View.INVISIBLE);
                vHolder.radioGroupNbLignes.setVisibility(View.INVISIBLE);
                vHolder.lbFichier.setVisibility(View.VISIBLE);
                vHolder.comboFichier.setVisibility(View.VISIBLE);
                vHolder.btSupprFichiers.setVisibility(View.VISIBLE);

                // The file list is read lazily, the first time file mode is picked. Index 0 is the
                // blank entry added by loadFileListCombo, so no file is read until the user
                // chooses one. isInit stops setSelectedIndex from starting its own render before
                // the one below.
                if (vHolder.comboFichier.getItems().size() == 0) {
                    isInit = true;
                    loadFileListCombo();
                    vHolder.comboFichier.setSelectedIndex(0);
                    isInit = false;
                }
            }

            // Runs for both modes, so switching back to session mode also redraws from the
            // in-memory lines.
            showDebugResult();
        }
    }


    /**
     * Asks for confirmation, deletes the debug files through SwingDebug, reports a failure, then
     * reloads the file combo and redraws.
     */
    private class BtSupprFichiersClicked implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The dialog title is the application parameter Main.CompanyName. Deletion goes ahead
            // only when showQuestionMessage returns 1.
            if (SwingMessageBox.showQuestionMessage(appliData.getApplicationParams().getParamWithCode("Main.CompanyName"),
                    SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgDeleteFilesConfirm", SwingLanguageKeys.App_mgDeleteFilesConfirm),
                    SwingLanguage.getInstance().getTextWithKey("Gen_Oui", SwingLanguageKeys.App_Yes),
                    SwingLanguage.getInstance().getTextWithKey("Gen_Non", SwingLanguageKeys.App_No),
                    getContext()) == 1) {

                if (!debug.deleteFiles(appliData.getApplication(), getContext())) {
                    SwingMessageBox.showInfoMessage("SwingDebug", SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgDeleteFilesError", SwingLanguageKeys.App_mgDeleteFilesError), appliData.getActivity(), false);
                }

                // The list is reloaded even after a failed delete, so it shows whatever files
                // remain. It restarts on the blank entry, so the redraw below shows only the
                // header row.
                isInit = true;
                loadFileListCombo();
                isInit = false;

                showDebugResult();
            }
        }
    }


    private class BtListesTablesClicked implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only the first press builds and fills the picker. Later presses go straight to
            // showEdition with the cached list.
            if (ceTableSelection == null) {

                ceTableSelection = new SwingControlEdition(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgTableSelectionTitle", SwingLanguageKeys.App_mgTableSelection),
                        SwingControlEditionModeType.TableView, true, false, false, false,
                        appliData.getShell().getShellMainView(), appliData.getUITheme());

                // With this view as listener, editionDidFinish runs when the picker closes and
                // copies the chosen table into the query box.
                ceTableSelection.setListener(SwingDebugView.this);
                ceTableSelection.setItems(new SwingCollection());

                SwingDataTable dataTable = null;
                SwingDatabaseQuery query = null;
                // SwingMobileApplication.swingV4 picks which metadata table is listed. The second
                // query aliases its column as schemaTable, so the loop below reads one column name
                // either way.
                String sql = (SwingMobileApplication.swingV4) ? "SELECT schemaTable FROM sw_sys_metaTable ORDER BY schemaTable ASC"
                        : "SELECT serveurNomTable AS schemaTable FROM sw_sys_dicoentite ORDER BY serveurNomTable ASC";

                try {

                    query = appliData.getDatabase().databaseQueryFactoryWithQuery(sql);
                    if (query != null) {
                        dataTable = query.executeAdapterQuery();
                    }
                } catch (Exception ex) {
                    SwingMessageBox.showInfoMessage("BtListesTablesClicked", SwingDebug.getExceptionShortMsg(ex), appliData.getActivity(), false);
                } finally {
                    // The query is closed in finally, whether execution returned rows, returned
                    // nothing or threw. After an exception dataTable stays null and the picker
                    // opens empty.
                    if (query != null) {
                        query.closeQuery();
                    }
                }

                if (dataTable != null) {
                    for (SwingDataRow row : dataTable.rows) {
                        try {
                            // Both branches do the same thing: add each non-null name and skip
                            // nulls. A row that throws is printed and skipped; the rest still
                            // load.
                            if (SwingMobileApplication.swingV4) {
                                if (!row.fieldIsNullByName("schemaTable")) {
                                    ceTableSelection.getItems().addItem(row.fieldValueAsStringByName("schemaTable"));
                                }
                            } else {
                                if (!row.fieldIsNullByName("schemaTable")) {
                                    ceTableSelection.getItems().addItem(row.fieldValueAsStringByName("schemaTable"));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            ceTableSelection.showEdition();
        }
    }


    private class BtExecRequeteClicked implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Ignored while controls are being filled in code.
            if (isInit) return;

            // The indicator and waiting message are shown here on the UI thread.
            // RunnableWebViewDidFinished hides them once the result page has loaded.
            appliData.getShell().getShellMainView().getCurrentView().showActivityIndicator();
            appliData.getShell().getShellMainView().showWaitingMessage(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgWaitingMessage", SwingLanguageKeys.App_WaitingMessage), 0);
            (new Thread(new Runnable() {
                @Override
                public void run() { loadQueryHtmlContent(); }
            })).start();
        }
    }


    /**
     * Completion callback given to each WebViewDebugClient. For the log WebView it also pushes the
     * module list, rebuilt during the render, into the combo display.
     */
    private class RunnableWebViewDidFinished implements Runnable {
        private WebView webView;

        public RunnableWebViewDidFinished(WebView wV) { webView = wV; }

        @Override
        public void run() {
            // A reference comparison, so only the log WebView triggers the module refresh; the
            // query and variable views just hide the busy indicators.
            if (webView == vHolder.webViewDebug) {
                if (moduleListLoadingNeeded) {
                    // refreshCollectionDisplay may fire the combo's value-changed target, which
                    // calls showDebugResult. Setting isInit makes that call return, so a finished
                    // render does not start another one.
                    isInit = true;
                    vHolder.comboModule.refreshCollectionDisplay();
                    isInit = false;
                }
            }

            appliData.getShell().getShellMainView().getCurrentView().hideActivityIndicator();
            appliData.getShell().getShellMainView().hideWaitingMessage();
        }
    }



    /**
     * Inflates the layout into this view, sets up every mode in a fixed order with listeners
     * muted, then renders the log and variable pages once.
     */
    public SwingDebugView(SwingControlView.LayoutParams parentLayoutParams, SwingAppliData newAppliData,
                          SwingFunctionParam pfFunctionParam, SwingNavigationControllerView newNavigationController,
                          SwingNavigationBarView newNavigationBar, Context newContext) {
        super(parentLayoutParams, newAppliData, pfFunctionParam, newNavigationController, newNavigationBar, newContext);

        LayoutInflater inflater = LayoutInflater.from(newContext);
        // Attaching the inflated layout to this view (true) is what lets the findViewById calls in
        // registerViews find the children.
        inflater.inflate(R.layout.swing_debug_view, this, true);

        SwingMobileApplication app = (SwingMobileApplication)newContext.getApplicationContext();
        debug = SwingMobileApplication.getDebug();

        // Held true across all init steps, so combo fills and selections made during setup do not
        // start renders through their listeners.
        isInit = true;

        // initDisplay must run first: it reads the theme colours and calls registerViews, and the
        // other three methods need vHolder.
        initDisplay();
        initDebugDisplay();
        initRequestDisplay();
        initVariableDisplay();

        isInit = false;

        // First log render after setup, in session mode with 50 rows, as checked by
        // initDebugDisplay.
        showDebugResult();
        // Renders the variable page with the group selected during setup, which is the blank
        // entry, so no group filter applies.
        showVariableResult();
    }

    /**
     * Creates the ViewHolder and looks up each child by id in the inflated layout. Each cast must
     * match the widget type in that layout, or a ClassCastException is thrown.
     */
    private void registerViews() {
        vHolder = new ViewHolder();
        vHolder.btnModeDebug = (SwingButtonAutoBg)findViewById(R.id.btnModeDebug);
        vHolder.btnModeRequete = (SwingButtonAutoBg) findViewById(R.id.btnModeRequete);
        vHolder.btnModeVariable = (SwingButtonAutoBg)findViewById(R.id.btnModeVariable);

        vHolder.layRootDebug = (RelativeLayout)findViewById(R.id.layRootDebug);
        vHolder.layRootRequete = (RelativeLayout)findViewById(R.id.layRootRequete);
        vHolder.layRootVariable = (RelativeLayout)findViewById(R.id.layRootVariable);

        vHolder.radioNbLignes50 = (RadioButton)findViewById(R.id.radioNbLignes50);
        vHolder.radioNbLignes100 = (RadioButton)findViewById(R.id.radioNbLignes100);
        vHolder.radioNbLignes500 = (RadioButton)findViewById(R.id.radioNbLignes500);

        vHolder.radioSession = (RadioButton)findViewById(R.id.radioSession);
        vHolder.radioFichier = (RadioButton)findViewById(R.id.radioFichier);

        vHolder.radioGroupNbLignes = (RadioGroup)findViewById(R.id.radioGroupNbLignes);
        vHolder.radioGroupAffichage = (RadioGroup)findViewById(R.id.radioGroupAffichage);

        vHolder.btSupprFichiers = (SwingButton)findViewById(R.id.btSupprFichiers);
        vHolder.comboFichier = (SwingComboBox)findViewById(R.id.comboFichier);
        vHolder.comboModule = (SwingComboBox)findViewById(R.id.comboModule);
        vHolder.txtRecherche = (SwingTextBox)findViewById(R.id.txtRecherche);

        vHolder.lbNbLignes = (TextView)findViewById(R.id.lbNbLignes);
        vHolder.lbFichier = (TextView)findViewById(R.id.lbFichier);
        vHolder.lbModule = (TextView)findViewById(R.id.lbModule);
        vHolder.lbRecherche = (TextView)findViewById(R.id.lbRecherche);
        vHolder.lbAffichage = (TextView)findViewById(R.id.lbAffichage);
        vHolder.webViewDebug = (WebView)findViewById(R.id.webViewDebug);

	    // Requete
        vHolder.btnListeTables = (SwingButton)findViewById(R.id.btnListeTables);
        vHolder.btnExecRequete = (SwingButton)findViewById(R.id.btnExecRequete);
        vHolder.txtRequete = (SwingTextBoxMultiline)findViewById(R.id.txtRequete);
        vHolder.lbRequete = (TextView)findViewById(R.id.lbRequete);
        vHolder.webViewRequete = (WebView)findViewById(R.id.webViewRequete);

	    // Variable
        vHolder.lbVariable = (TextView)findViewById(R.id.lbVariable);
        vHolder.variableComboGroup = (SwingComboBox)findViewById(R.id.variableComboGroup);
        vHolder.webViewVariable = (WebView)findViewById(R.id.webViewVariable);
    }

    private void initDisplay() {
        // The theme control may be missing. In that case every colour falls back to the default
        // given as the second argument.
        SwingUIThemeControl uiThemeControl = appliData.getUITheme().themeControl("SwingDebugView");

        infoColor = (uiThemeControl != null) ? uiThemeControl.controlParameter("Info.BackgroundColor", "22DD22") : "22DD22";
        warningColor = (uiThemeControl != null) ? uiThemeControl.controlParameter("Warning.BackgroundColor", "DDDD22") : "DDDD22";
        errorColor = (uiThemeControl != null) ? uiThemeControl.controlParameter("Error.BackgroundColor", "DD2222") : "DD2222";
        defaultColor = (uiThemeControl != null) ? uiThemeControl.controlParameter("Default.BackgroundColor", "8c8c8c") : "8c8c8c";
        headerBackgroundColor = (uiThemeControl != null) ? uiThemeControl.controlParameter("Header.BackgroundColor", "23303d") : "23303d";
        headerTextColor = (uiThemeControl != null) ? uiThemeControl.controlParameter("Header.TextColor", "FFFFFF") : "FFFFFF";
        separatorColor = (uiThemeControl != null) ? uiThemeControl.controlParameter("Separator.Color", "fefffe") : "fefffe";

	    // Called at the end of initDisplay, so vHolder is ready as soon as initDisplay returns,
	    // which the constructor relies on.
	    registerViews();
    }

    private void initVariableDisplay() {
        // toolbar
        vHolder.btnModeVariable.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgVariable", SwingLanguageKeys.App_Variable));
        vHolder.btnModeVariable.setTextColor(Color.WHITE);
        vHolder.btnModeVariable.setBackgroundColor(Color.parseColor("#2f3b46"));
        vHolder.btnModeVariable.setPadding(0, SwingConvert.dpValueOf(8, getContext()), 0, SwingConvert.dpValueOf(8, getContext()));
        // Selects this mode, deselects the other two and shows only the variable layout. The other
        // two mode buttons follow the same pattern for their own layouts.
        vHolder.btnModeVariable.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vHolder.btnModeDebug.setSelected(false);
                vHolder.btnModeVariable.setSelected(true);
                vHolder.btnModeRequete.setSelected(false);
                vHolder.btnModeVariable.setShadowLayer(0.3f, 0f, 1f, Color.BLACK);
                vHolder.layRootDebug.setVisibility(View.INVISIBLE);
                vHolder.layRootRequete.setVisibility(View.INVISIBLE);
                vHolder.layRootVariable.setVisibility(View.VISIBLE);
            }
        });

        vHolder.lbVariable.setTextColor(Color.BLACK);
        vHolder.lbVariable.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_lbVariable", SwingLanguageKeys.App_EnterVariable));

        vHolder.webViewVariable.setBackgroundColor(Color.BLACK);
        vHolder.webViewVariable.getSettings().setBuiltInZoomControls(true);

        // Each change of the variable group re-renders the whole variable page through the
        // value-changed target below.
        vHolder.variableComboGroup.init(appliData.getShell().getShellMainView(), appliData.getUITheme());
        vHolder.variableComboGroup.getValueChangedEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() {
                showVariableResult();
                return null;
            }
        });

        vHolder.variableComboGroup.setOnClickListener(this);
        vHolder.variableComboGroup.setControlEditionListener(this);
        vHolder.variableComboGroup.getControlProperties().setDescription(vHolder.lbVariable.getText().toString());
        vHolder.variableComboGroup.setSelectionMode(SwingComboBoxSelectionModeType.TableView);
        vHolder.variableComboGroup.setVisibility(View.VISIBLE);
        vHolder.variableComboGroup.setHint(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_cbVariableSelectionPlaceholder", SwingLanguageKeys.App_VariableSelectionPlaceholder));

        // On a new combo this adds the blank entry and every group, then selects index 0. The
        // blank entry means no group filter, so the first page lists all variables.
        if (vHolder.variableComboGroup.getItems().size() == 0) {
            isInit = true;
            loadVariableGroupListCombo();
            vHolder.variableComboGroup.setSelectedIndex(0);
            isInit = false;
        }
    }

    private void initDebugDisplay() {
        // toolbar
        vHolder.btnModeDebug.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgDebug", SwingLanguageKeys.App_Debug));
        vHolder.btnModeDebug.setTextColor(Color.WHITE);
        vHolder.btnModeDebug.setBackgroundColor(Color.parseColor("#2f3b46"));
        // Log mode is the one shown at start, so its button begins selected.
        vHolder.btnModeDebug.setSelected(true);
        vHolder.btnModeDebug.setPadding(0, SwingConvert.dpValueOf(8, getContext()), 0, SwingConvert.dpValueOf(8, getContext()));
        vHolder.btnModeDebug.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vHolder.btnModeDebug.setSelected(true);
                vHolder.btnModeDebug.setShadowLayer(0.3f, 0f, 1f, Color.BLACK);
                vHolder.btnModeRequete.setSelected(false);
                vHolder.btnModeVariable.setSelected(false);
                vHolder.layRootDebug.setVisibility(View.VISIBLE);
                vHolder.layRootRequete.setVisibility(View.INVISIBLE);
                vHolder.layRootVariable.setVisibility(View.INVISIBLE);
            }
        });

        vHolder.lbModule.setTextColor(Color.BLACK);
        vHolder.lbModule.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_lbDebugModule", SwingLanguageKeys.App_Module));

        vHolder.comboModule.init(appliData.getShell().getShellMainView(), appliData.getUITheme());
        // The module combo, search box and file combo all call showDebugResult on change, so any
        // filter edit rebuilds the whole log page.
        vHolder.comboModule.getValueChangedEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                showDebugResult();
                return null;
            }
        });

        vHolder.comboModule.setOnClickListener(this);
        vHolder.comboModule.setControlEditionListener(this);
        vHolder.comboModule.getControlProperties().setDescription(vHolder.lbModule.getText().toString());
        // Modules use PickerView selection, while the file and variable combos use TableView.
        vHolder.comboModule.setSelectionMode(SwingComboBoxSelectionModeType.PickerView);

        vHolder.lbRecherche.setTextColor(Color.BLACK);
        vHolder.lbRecherche.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_lbSearch", SwingLanguageKeys.App_SearchDebug));

        vHolder.txtRecherche.init(appliData);
        vHolder.txtRecherche.getValueChangedEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                showDebugResult();
                return null;
            }
        });

        vHolder.txtRecherche.setOnClickListener(this);
        vHolder.txtRecherche.setControlEditionListener(this);
        vHolder.txtRecherche.getControlProperties().setDescription(vHolder.lbRecherche.getText().toString());
        vHolder.lbAffichage.setTextColor(Color.BLACK);
        vHolder.lbAffichage.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_lbDebugDisplayType", SwingLanguageKeys.App_DisplayType));
        vHolder.radioSession.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgSession", SwingLanguageKeys.App_Session));
        vHolder.radioFichier.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgFile", SwingLanguageKeys.App_File));
        // Checked before the listener is attached on the next line, so the initial state fires no
        // callback.
        vHolder.radioSession.setChecked(true);
        vHolder.radioGroupAffichage.setOnCheckedChangeListener(new RadioButtonAffichageChanged());

        vHolder.lbNbLignes.setTextColor(Color.BLACK);
        vHolder.lbNbLignes.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_lbDebugNumberOfFiles", SwingLanguageKeys.App_RowsNumber));
        // Same order: the 50-line default is set before the row-count listener exists.
        vHolder.radioNbLignes50.setChecked(true);
        vHolder.radioGroupNbLignes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showDebugResult();
            }
        });

        // The delete button, file label and file combo start INVISIBLE because session mode is the
        // default. RadioButtonAffichageChanged shows them in file mode.
        vHolder.btSupprFichiers.init(getContext(), appliData.getUITheme(), true);
        vHolder.btSupprFichiers.setOnClickListener(new BtSupprFichiersClicked());
        vHolder.btSupprFichiers.setModel(1);
        vHolder.btSupprFichiers.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_btDebugDeleteFiles", SwingLanguageKeys.App_DeleteFiles));
        vHolder.btSupprFichiers.setVisibility(View.INVISIBLE);

        vHolder.lbFichier.setTextColor(Color.BLACK);
        vHolder.lbFichier.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_lbDebugFileSelection", SwingLanguageKeys.App_File));
        vHolder.lbFichier.setVisibility(View.INVISIBLE);

        vHolder.comboFichier.init(appliData.getShell().getShellMainView(), appliData.getUITheme());
        vHolder.comboFichier.getValueChangedEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                showDebugResult();
                return null;
            }
        });

        vHolder.comboFichier.setOnClickListener(this);
        vHolder.comboFichier.setControlEditionListener(this);
        vHolder.comboFichier.getControlProperties().setDescription(vHolder.lbFichier.getText().toString());
        vHolder.comboFichier.setSelectionMode(SwingComboBoxSelectionModeType.TableView);
        vHolder.comboFichier.setVisibility(View.INVISIBLE);
        vHolder.comboFichier.setHint(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_cbDebugFileSelectionPlaceholder", SwingLanguageKeys.App_FileSelectionPlaceholder));

        // Matches the black body colour of the page built by loadDebugHtmlContent.
        vHolder.webViewDebug.setBackgroundColor(Color.BLACK);
        vHolder.webViewDebug.getSettings().setBuiltInZoomControls(true);

    }

    private void initRequestDisplay() {
        // toolbar
        vHolder.btnModeRequete.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgQuery", SwingLanguageKeys.App_Query));
        vHolder.btnModeRequete.setTextColor(Color.WHITE);
        vHolder.btnModeRequete.setBackgroundColor(Color.parseColor("#2f3b46"));
        vHolder.btnModeRequete.setPadding(0, SwingConvert.dpValueOf(8, getContext()), 0, SwingConvert.dpValueOf(8, getContext()));
        // Selects query mode, deselects the other two buttons and shows only the query layout.
        vHolder.btnModeRequete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vHolder.btnModeDebug.setSelected(false);
                vHolder.btnModeVariable.setSelected(false);
                vHolder.btnModeRequete.setSelected(true);
                vHolder.btnModeRequete.setShadowLayer(0.3f, 0f, 1f, Color.BLACK);
                vHolder.layRootDebug.setVisibility(View.INVISIBLE);
                vHolder.layRootVariable.setVisibility(View.INVISIBLE);
                vHolder.layRootRequete.setVisibility(View.VISIBLE);
            }
        });

        vHolder.lbRequete.setTextColor(Color.BLACK);
        vHolder.lbRequete.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_lbQuery", SwingLanguageKeys.App_EnterQuery));

        // The query editor is only read when the execute button is pressed. It has no
        // value-changed target, so typing does not run anything.
        vHolder.txtRequete.init(appliData.getShell().getShellMainView(), appliData.getUITheme());
        vHolder.txtRequete.initView();
        vHolder.txtRequete.setOnClickListener(this);
        vHolder.txtRequete.setControlEditionListener(this);

        vHolder.btnListeTables.init(getContext(), appliData.getUITheme(), false);
        vHolder.btnListeTables.setOnClickListener(new BtListesTablesClicked());
        vHolder.btnListeTables.setModel(1);
        vHolder.btnListeTables.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_btTableSelecton", SwingLanguageKeys.App_TableList));

        vHolder.btnExecRequete.init(getContext(), appliData.getUITheme(), false);
        vHolder.btnExecRequete.setOnClickListener(new BtExecRequeteClicked());
        vHolder.btnExecRequete.setModel(1);
        vHolder.btnExecRequete.setText(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_btExecuteQuery", SwingLanguageKeys.App_ExecuteQuery));

        vHolder.webViewRequete.setBackgroundColor(Color.BLACK);
        vHolder.webViewRequete.getSettings().setBuiltInZoomControls(true);
    }

    /**
     * Reads all filter state on the UI thread, prepares the module combo if needed, shows the busy
     * indicators and renders the log on a new thread. Each call starts its own thread.
     */
    private void showDebugResult() {
	    if (isInit)
	        return;

        searchString = vHolder.txtRecherche.getText();
        // A null selection counts as "". That means all modules and turns on rebuilding of the
        // module list.
        selectedModule = (vHolder.comboModule.getSelectedValue() != null) ? vHolder.comboModule.getSelectedValue() : "";
        moduleListLoadingNeeded = (selectedModule.length() == 0);

        if (vHolder.radioNbLignes50.isChecked())
            numberOfLines = 50;
        else if (vHolder.radioNbLignes100.isChecked())
            numberOfLines = 100;
        else if (vHolder.radioNbLignes500.isChecked())
            numberOfLines = 500;

        // The combo is cut to a single blank entry, and writeHtmlRowContent adds each module it
        // meets. The list therefore holds only modules of rows that pass the search filter.
        // Example: with search "db", a module whose entries never contain it is left out.
        if (moduleListLoadingNeeded) {
            vHolder.comboModule.getItems().clearAllItems();
            vHolder.comboModule.getItems().addItem("");
        }

        appliData.getShell().getShellMainView().getCurrentView().showActivityIndicator();
        appliData.getShell().getShellMainView().showWaitingMessage(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgWaitingMessage", SwingLanguageKeys.App_WaitingMessage), 0);
        (new Thread(new Runnable() {
            @Override
            public void run() { loadDebugHtmlContent(); }
        })).start();
    }

    /**
     * Builds the log page: a header row, then two table rows per kept entry, taken from either the
     * selected file or the session lines. The finished HTML is handed to the UI thread.
     */
    private void loadDebugHtmlContent() {
        SwingStringEx htmlStr = new SwingStringEx("", 10240);
        htmlStr.innerAppend("<html><body style=\"padding: 0; margin: 0; background-color: black;\">");
        htmlStr.innerAppend("<table width=\"100%\" cellpadding=\"4\" style=\"border-spacing: 0 0; font-family: Helvetica;\">");

        // Titres du tableau
        htmlStr.innerAppend(String.format("<tr style=\"background-color: %s; text-align: center; color: %s; font-weight: bold;\">", headerBackgroundColor, headerTextColor));
        // The Module column appears only when no module is chosen. writeHtmlRowContent applies the
        // same test to its module cell, so the columns stay aligned.
        if (selectedModule.length() == 0)
            htmlStr.innerAppend(String.format("<td style=\"border: 1px solid %s;\">%s</td>", "#fefffe", SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgModule", SwingLanguageKeys.App_Module)));

        htmlStr.innerAppend(String.format("<td style=\"border: 1px solid %s;\">%s</td><td style=\"border: 1px solid %s;\">%s</td>", "#fefffe", SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgMessage", SwingLanguageKeys.App_Message), "#fefffe", SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgDescription", SwingLanguageKeys.App_Description)));
        htmlStr.innerAppend("</tr>");

        // Passed into writeHtmlRowContent, which sets it false once any row is written.
        SwingMutableBoolean isEmpty = new SwingMutableBoolean(true);

        if (vHolder.radioFichier.isChecked()) {
            String fileToRead = vHolder.comboFichier.getSelectedValue();

            // A null or blank selection, including the blank first item, reads nothing and leaves
            // only the header row.
            if (fileToRead != null && fileToRead.length() > 0) {
                SwingFile txtFile = new SwingFile(vHolder.comboFichier.getSelectedValue(), true, getContext());

                if (txtFile.openFile()) {
                    if (txtFile.readTextFromFile()) {
                        String lineFromFile;

                        // readLastLineWithUTF8Encoding is called repeatedly until it returns null;
                        // empty lines are skipped.
                        while ( (lineFromFile = txtFile.readLastLineWithUTF8Encoding()) != null) {
                            if (lineFromFile.length() > 0) {
                                // Fields are split on ';'. Field 0 is not shown; field 1 is the
                                // level; fields 2 to 6 are module, class, method, message and
                                // description, each passed through SwingConvert.uncleanCSV.
                                // Missing fields become "". Example: "t;WARN;Db;Repo;load;msg;det"
                                // gives a warningColor row for module Db, "Repo => load", message
                                // msg and description det.
                                String[] elements = SwingStringEx.split(lineFromFile, ";");

                                writeHtmlRowContent(htmlStr, getBackgroundColor((elements.length > 1) ? elements[1] : ""),
                                        (elements.length > 2) ? SwingConvert.uncleanCSV(elements[2]) : "",
                                        (elements.length > 3) ? SwingConvert.uncleanCSV(elements[3]) : "",
                                        (elements.length > 4) ? SwingConvert.uncleanCSV(elements[4]) : "",
                                        (elements.length > 5) ? SwingConvert.uncleanCSV(elements[5]) : "",
                                        (elements.length > 6) ? SwingConvert.uncleanCSV(elements[6]) : "",
                                        isEmpty);
                            }
                        }
                    }

                    // Closed whenever openFile succeeded, even if readTextFromFile failed.
                    txtFile.closeFile();
                }
            }
        }
        else {
            // Lecture des elements de la session
            if (debug.getLastDebugLines() != null) {
                // Capped at the list size. Example: 100 chosen with 30 session lines renders 30;
                // 50 chosen with 800 lines renders indexes 0 to 49. The cap counts lines before
                // search and module filtering, so fewer rows may appear.
                int nbLines = Math.min(numberOfLines, debug.getLastDebugLines().size());

                for (int i=0; i < nbLines; i++) {
                    SwingDebugItem item = debug.getLastDebugLines().get(i);

                    writeHtmlRowContent(htmlStr, getBackgroundColor(item.getLogLevel()),
                            (item.getModule() != null) ? item.getModule() : "",
                            (item.getCaller() != null) ? item.getCaller() : "",
                            (item.getFunction() != null) ? item.getFunction() : "",
                            (item.getMessage() != null) ? item.getMessage() : "",
                            (item.getDescription() != null) ? item.getDescription() : "",
                            isEmpty);
                }
            }
        }

        htmlStr.innerAppend("</table></body></html>");

        // Copied to a String before reset empties the buffer. This final local is what the
        // UI-thread runnable captures.
        final String htmlStrTmp = htmlStr.getText().toString();
        htmlStr.reset();

        // WebView calls must be made on the UI thread, so the load is posted back through the
        // activity.
        appliData.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() { loadWebViewDebugContent(htmlStrTmp); }
        });
    }

    private void loadWebViewDebugContent(String htmlStr) {
        // A fresh client per load, carrying the runnable that hides the busy indicators once this
        // page has finished.
        vHolder.webViewDebug.setWebViewClient(new WebViewDebugClient(vHolder.webViewDebug, new RunnableWebViewDidFinished(vHolder.webViewDebug)));
        // Loaded as inline data in UTF-8, with no base URL.
        vHolder.webViewDebug.loadDataWithBaseURL(null, htmlStr, "text/html","utf-8", null);
    }

    /**
     * Appends one log entry as two HTML rows when it passes both filters. While the module list is
     * being rebuilt, it also adds the entry's module to the combo.
     */
    private void writeHtmlRowContent(SwingStringEx htmlStr, String backgroundColor, String module,
                                     String classeNom, String methode, String message, String desc, SwingMutableBoolean isEmpty) {
        // An empty search keeps every entry. Otherwise the entry is kept when
        // SwingStringEx.indexOf reports a position above -1 for any of the five text fields.
        if (searchString.length() == 0
            || SwingStringEx.indexOf(searchString, module, true) > -1
            || SwingStringEx.indexOf(searchString, classeNom, true) > -1
            || SwingStringEx.indexOf(searchString, methode, true) > -1
            || SwingStringEx.indexOf(searchString, message, true) > -1
            || SwingStringEx.indexOf(searchString, desc, true) > -1) {

            // The module filter is an exact, case-sensitive contentEquals match.
            if (selectedModule.length() == 0 || module.contentEquals(selectedModule)) {
                // -1 means the module is not in the combo yet, so each module is added once,
                // however many entries it has.
                if (moduleListLoadingNeeded && vHolder.comboModule.getItems().getIndexForItemWithKey(module) == -1) {
                    vHolder.comboModule.getItems().addItem(module);
                }

                // Row one holds the module cell and the description cell, each spanning both rows,
                // plus "class => method". Row two holds only the message, on the light background.
                // Message and description go through clearHtmlString; module, class and method are
                // inserted as given.
                htmlStr.innerAppend(String.format("<tr style=\"background-color: %s;\">", backgroundColor));
                if (selectedModule.length() == 0)
                    htmlStr.innerAppend(String.format("<td rowspan=\"2\" style=\"border: 1px solid %s; font-weight: bold;\">%s</td>", "#7d7d7d", module));
                htmlStr.innerAppend(String.format("<td style=\"border: 1px solid %s;\">%s => <i>%s</i></td><td rowspan=\"2\" style=\"border: 1px solid %s;\">%s</td>", "#7d7d7d", classeNom, methode, "#7d7d7d", clearHtmlString(desc)));
                htmlStr.innerAppend("</tr>");
                htmlStr.innerAppend(String.format("<tr style=\"background-color: %s;\">", "#fefffe"));
                htmlStr.innerAppend(String.format("<td style=\"border: 1px solid %s;\">%s</td>", "#7d7d7d", clearHtmlString(message)));
                htmlStr.innerAppend("</tr>");

                isEmpty.setValue(false);
            }
        }
    }

    /**
     * Maps a level to its colour by exact, case-sensitive match. Example: "WARN" gives
     * warningColor, while "warn" or "" (a file line with no level field) gives defaultColor.
     */
    private String getBackgroundColor(String logLevel) {
        return (logLevel.contentEquals("INFO")) ? infoColor :
                (logLevel.contentEquals("WARN") ? warningColor :
                    (logLevel.contentEquals("ERROR") ? errorColor : defaultColor));
    }

    /**
     * Order matters here. Angle brackets are escaped first so that the <br /> tags added
     * afterwards survive. The CRLF pair is replaced before lone CR and LF, so it yields one break,
     * not two. Example: "a<b\r\nc" becomes "a&lt;b<br />c". Null becomes an empty string.
     */
    private String clearHtmlString(String htmlStr) {
        // Called from writeHtmlRowContent for the message and description cells only.
        if(htmlStr != null) {
            htmlStr = SwingStringEx.replace(htmlStr, "<", "&lt;");
            htmlStr = SwingStringEx.replace(htmlStr, ">", "&gt;");
            htmlStr = SwingStringEx.replace(htmlStr, "\r\n", "<br />");
            //Cas d'un \r tout seul
            htmlStr = SwingStringEx.replace(htmlStr, "\r", "<br />");
            htmlStr = SwingStringEx.replace(htmlStr, "\n", "<br />");
        }
        else
            htmlStr = "";
        
        return htmlStr;

    }

    /**
     * Lists the files of the SwingDebug folder under the app's documents path, sorted by
     * last-modified time. Returns null when SwingFile.getFiles returns null.
     */
    private File[] getNewestDebugFiles() {
        File[] tmpArrayFile = SwingFile.getFiles(SwingFile.pathInDocumentsWithFolderName("SwingDebug",
                appliData.getApplication(), getContext()));
        if (tmpArrayFile == null) {
            return null;
        }
        // Tri par date de modification
        Arrays.sort(tmpArrayFile, new Comparator<File>(){
            public int compare(File f1, File f2){
                Date f1Date = new Date(f1.lastModified());
                Date f2Date = new Date(f2.lastModified());
                // Date.compareTo on the two timestamps gives ascending order, oldest first.
                // Arrays.sort on objects is stable, so files with equal times keep their listed
                // order.
                return f1Date.compareTo(f2Date);
            }
        });

        return tmpArrayFile;
    }

    /**
     * Rebuilds the file combo with a blank entry first, then one entry per file. Each entry's
     * value is the absolute path, which loadDebugHtmlContent later opens, and its label is the
     * file name.
     */
    private void loadFileListCombo() {
        vHolder.comboFichier.getItems().clearAllItems();
        vHolder.comboFichier.getItems().addItem("");

        // Chargement des fichiers presents dans la liste
        File[] filesArray = getNewestDebugFiles();
        if (filesArray != null) {
            for (File file : filesArray) {
                vHolder.comboFichier.getItems().addItem(file.getAbsolutePath(), SwingFile.fileNameWithFilePath(file.getAbsolutePath()));
            }
        }

        vHolder.comboFichier.refreshCollectionDisplay();
        // The blank entry counts as one item, so a size above 1 means at least one file exists.
        // With no files the delete button is disabled.
        vHolder.btSupprFichiers.setEnabled((vHolder.comboFichier.getItems().size() > 1) );
    }



    // ------ PARTIE VARIABLES --------

    private void showVariableResult() {
        // Unlike showDebugResult, this does not check isInit. Each call shows the busy indicators
        // and renders on a new thread.
        appliData.getShell().getShellMainView().getCurrentView().showActivityIndicator();
        appliData.getShell().getShellMainView().showWaitingMessage(SwingLanguage.getInstance().getTextWithKey("SwingDebugView_mgWaitingMessage", SwingLanguageKeys.App_WaitingMessage), 0);
        (new Thread(new Runnable() {
            @Override
            public void run() { loadVariableHtmlContent(); }
        })).start();
    }

    /**
     * Builds the variable page. The header row holds the column names of the table returned by
     * variableForDebug, followed by one row per record.
     */
    private void loadVariableHtmlContent() {
        SwingStringEx htmlStr = new SwingStringEx("", 10240);
        htmlStr.innerAppend("<html><body style=\"padding: 0; margin: 0; background-color: #fefffe;\">");
        htmlStr.innerAppend("<table width=\"100%\" cellpadding=\"4\" style=\"border-spacing: 0 0; font-family: Helvetica;\">");
        // Titres du tableau
        htmlStr.innerAppend(String.format("<tr style=\"background-color: %s; text-align: center; color: %s; font-weight: bold;\">", headerBackgroundColor, headerTextColor));

        // récupèration des variables
        SwingDataTable dataTable = null;
        // A null or blank selection means no WHERE clause, so every variable is listed. Example:
        // group a'b yields " WHERE bvg.CodeBasevariablegroup = 'a''b'".
        String where = (vHolder.variableComboGroup.getSelectedValue() != null) ? vHolder.variableComboGroup.getSelectedValue() : "";
        if (where.length() > 0)
            // apostrophes doublees pour rester dans la chaine SQL
            where = " WHERE bvg.CodeBasevariablegroup = '"+where.replace("'", "''")+"'";

        dataTable = appliData.getDbVariables().variableForDebug(where);

        if (dataTable != null) {
            // Liste des columns
            for (SwingDataColumn column : dataTable.columns){
                htmlStr.innerAppend(String.format("<td style=\"border: 1px solid %s;\">%s</td>", "#fefffe", column.getColumnName()));
            }
            // The header row opened above is closed only when a table came back.
            htmlStr.innerAppend("</tr>");
            // Contenu tableau
            for (SwingDataRow row : dataTable.rows) {
                htmlStr.innerAppend(String.format("<tr style=\"background-color: %s;\">", "fefffe"));
                for (SwingDataColumn column : dataTable.columns) {
                    try {
                        // Blob cells show "byte[]" when set and stay empty when null. Other types
                        // use the string value, with "" as fallback. A cell that throws is printed
                        // and left out of its row.
                        String desc = (column.getColumnDataType() == SwingDbDataType.Blob) ?
                                (row.fieldIsNullByName(column.getColumnName()) ? "" : "byte[]") :
                                row.fieldValueAsStringByName(column.getColumnName(), "");
                        htmlStr.innerAppend(String.format("<td style=\"border: 1px solid %s;\">%s</td>", "#8c8c8c", desc));
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                htmlStr.innerAppend("</tr>");
            }

            htmlStr.innerAppend("</table>");
        }

        htmlStr.innerAppend("</body></html>");

        final String htmlStrTmp = htmlStr.getText().toString();
        htmlStr.reset();

        appliData.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() { loadWebViewVariableContent(htmlStrTmp); }
        });
    }

    private void loadWebViewVariableContent(String htmlStr) {
        vHolder.webViewVariable.setWebViewClient(new WebViewDebugClient(vHolder.webViewVariable, new RunnableWebViewDidFinished(vHolder.webViewVariable)));
        vHolder.webViewVariable.loadDataWithBaseURL(null, htmlStr, "text/html","utf-8", null);
    }


    /**
     * Group names come from the app's variables store. A null result leaves only the blank entry
     * in the combo.
     */
    private String[] getAllVariableGroup() {
        return appliData.getDbVariables().variableGroupForDebug();
    }

    /**
     * Refills the group combo, with a blank first entry meaning all groups.
     */
    private void loadVariableGroupListCombo() {
        vHolder.variableComboGroup.getItems().clearAllItems();
        vHolder.variableComboGroup.getItems().addItem("");

        String[] groupArray = getAllVariableGroup();
        if (groupArray != null) {
            for (String group : groupArray) {
                vHolder.variableComboGroup.getItems().addItem(group);
            }
        }

        vHolder.variableComboGroup.refreshCollectionDisplay();
    }

    /**
     * Runs on a background thread. It translates the typed text through the app translator,
     * executes it as a query and renders the result set. Blank text still loads an empty black
     * page, so the indicators get hidden.
     */
    private void  loadQueryHtmlContent (){
        SwingStringEx htmlStr = new SwingStringEx("", 10240);
        htmlStr.innerAppend("<html><body style=\"padding: 0; margin: 0; background-color: black;\">");

        if (vHolder.txtRequete.getText().toString().length() > 0) {
            // The translated string, not the raw text, is what gets executed.
            String requeteStr = appliData.getTranslator().getTranslatedString(vHolder.txtRequete.getText().toString());

            SwingDataTable dataTable = null;
            SwingDatabaseQuery query = null;

            try {
                query = appliData.getDatabase().databaseQueryFactoryWithQuery(requeteStr);

                if (query != null){
                    dataTable = query.executeAdapterQuery();
                }
            } catch (Exception ex) {
                // On failure the message box shows the short exception message. dataTable stays
                // null, so only the empty page loads.
                SwingMessageBox.showInfoMessage("loadQueryHtmlContent", SwingDebug.getExceptionShortMsg(ex), appliData.getActivity(), false);
            } finally {
                if (query != null) {
                    // Closed and then deallocated in finally, whether the query ran or threw.
                    query.closeQuery();
                    query.dealloc();
                }
            }

            if (dataTable != null)
            {
                // boucler sur les recuperations
                htmlStr.innerAppend("<table width=\"100%\" cellpadding=\"4\" style=\"border-spacing: 0 0; font-family: Helvetica;\">");

                // Titres du tableau
                htmlStr.innerAppend(String.format("<tr style=\"background-color: %s; text-align: center; color: %s; font-weight: bold;\">", headerBackgroundColor, headerTextColor));

                // Liste des columns
                for (SwingDataColumn column : dataTable.columns){
                    htmlStr.innerAppend(String.format("<td style=\"border: 1px solid white;\">%s</td>", column.getColumnName()));
                }
                htmlStr.innerAppend("</tr>");

                // Contenu tableau
                for (SwingDataRow row : dataTable.rows){
                    // Each record becomes one row, with the same Blob rule as the variable page:
                    // "byte[]" when set, empty when null.
                    htmlStr.innerAppend(String.format("<tr style=\"background-color: %s;\">", "fefffe"));
                    for (SwingDataColumn column : dataTable.columns){
                        try {
                            String desc = (column.getColumnDataType() == SwingDbDataType.Blob) ?
                                    (row.fieldIsNullByName(column.getColumnName()) ? "" : "byte[]") :
                                    row.fieldValueAsStringByName(column.getColumnName(), "");
                            htmlStr.innerAppend(String.format("<td style=\"border: 1px solid %s;\">%s</td>", "#8c8c8c", desc));
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    htmlStr.innerAppend("</tr>");
                }

                htmlStr.innerAppend("</table>");
            }
        }
        htmlStr.innerAppend("</body></html>");
        final String htmlStrTmp = htmlStr.getText().toString();
        htmlStr.reset();

        appliData.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadWebViewQueryContent (htmlStrTmp);
            }
        });
    }

    private void loadWebViewQueryContent(String htmlStr){
        vHolder.webViewRequete.setWebViewClient(new WebViewDebugClient(vHolder.webViewRequete, new RunnableWebViewDidFinished(vHolder.webViewRequete)));
        vHolder.webViewRequete.loadDataWithBaseURL(null, htmlStr, "text/html","utf-8", null);
    }

    @Override
    public void editionDidStart() { }

    /**
     * This view is the edition listener of the table picker and of the combos, search box and
     * query editor, so this runs after any of them closes. The parent's handling runs first.
     */
    @Override
    public void editionDidFinish (boolean saved){
        super.editionDidFinish(saved);

        if (saved) {
            // Acts only when the table picker holds a value. Example: picking table T fills the
            // query box with "SELECT * FROM T". The value is then reset to null, so a later
            // edition finish from another control does not overwrite the query again.
            if (ceTableSelection != null && ceTableSelection.getValue() != null) {
                vHolder.txtRequete.setText(String.format("SELECT * FROM %s", ceTableSelection.getValue()), true);
                ceTableSelection.setValue(null);
            }
        }
    }
}
