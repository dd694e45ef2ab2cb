/*
 * Embeds a shell node as a control. The constructor parses an XML configuration and, on success,
 * looks up the node id in the database and shows that node's elements in an action menu; on any
 * failure it shows a white error text instead. The node is found by codeAlias within the shell's
 * formarbo when an alias is set, otherwise by codeFormnoeud, using a query chosen by the swingV4
 * flag. Pushing an element in the menu asks the shell to open it, and touches are swallowed while
 * the control properties mark the control as disabled. The update and edition hooks do nothing.
 */
package telroRo.swingShellNodeControl.forms;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingShellNodeControl.classes.SwingShellNodeControlConfig;
import telroRo.swingShellNodeControl.classes.SwingShellNodeControlXmlParser;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.outline.SwingOutlineFrameLayout;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellActionMenu;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellListener;
import oblaVex.swingShell.forms.swingShellToolsView.SwingShellToolboxItem;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingShell.swingShellNode.SwingShellElementCollection;

public class SwingShellNodeControl extends SwingOutlineFrameLayout implements SwingControlInterface, SwingShellListener {

    private SwingControlProperties controlProperties;
    private SwingAppliData appliData;
    private SwingEventManager valueChangedEventManager;
    private SwingShellNodeControlConfig shellNodeConfig;
    private SwingShellActionMenu shellNodeView;
    private SwingShellElementCollection shellElementCollection;

    public SwingShellNodeControl(Context context, String xmlString, SwingAppliData appliData) {
        super(context);
        this.appliData = appliData;
        this.controlProperties = new SwingControlProperties();
        this.controlProperties.setSwControl(this);
        this.controlProperties.setFrame(0, 0, 0, 0);

        this.valueChangedEventManager = new SwingEventManager();
        this.shellNodeConfig = new SwingShellNodeControlConfig();

        SwingShellNodeControlXmlParser xmlParser = new SwingShellNodeControlXmlParser(xmlString, this.shellNodeConfig);
        // The parser fills shellNodeConfig in place, and the node is loaded only when parsing
        // reports success, so initDisplayView always works from a parsed config.
        if (xmlParser.parseXmlData()) { // Load config
            initDisplayView();
        } else {
            displayErrorMessage(SwingLanguage.getInstance().getTextWithKey("SwingShellNodeControl_mgLoadConfigError", SwingLanguageKeys.App_mgLoadConfigError));
        }
    }

    @Override
    public void release() {
        // Clears references held by the control. Afterwards onInterceptTouchEvent lets touches
        // through because controlProperties is null. Calls that use appliData, such as
        // shellElementDidPush, must come before release. shellNodeConfig and shellNodeView are not
        // cleared.
        appliData = null;
        shellElementCollection = null;
        controlProperties = null;
        valueChangedEventManager = null;
    }

    /**
     * Null when config parsing or the node lookup failed.
     */
    public SwingShellActionMenu getShellNodeView() {
        return shellNodeView;
    }

    public SwingShellElementCollection getShellElementCollection() {
        return shellElementCollection;
    }

    /**
     * Return the control properties.
     */
    @Override
    public SwingControlProperties getControlProperties() {
        return controlProperties;
    }

    /**
     * Return the value changed event manager.
     */
    @Override
    public SwingEventManager getValueChangedEventManager() {
        return this.valueChangedEventManager;
    }

    @Override
    public void updateValue() {

    }

    @Override
    public void updateFrame() {

    }

    @Override
    public void updateImage() {

    }

    @Override
    public void updateDisplay() {

    }

    @Override
    public void beginEdition() {

    }

    @Override
    public void endEdition() {

    }

    private void initDisplayView() { // Load view of node
        // Select or not confnode_ID regarding to current version
        String confnode_ID = null;
        // codeAlias takes priority when both codes are set. When neither is set, confnode_ID stays
        // null and the node error is shown.
        if (shellNodeConfig.getCodeAlias() != null && shellNodeConfig.getCodeAlias().length() > 0) { // Search node by [codeAlias]
            String strQuery;
            // The swingV4 flag selects the table: v4 reads sw_data_confNode, prefixed with the
            // configuration schema name, and otherwise sw_data_formnoeud is read with its id
            // aliased to confnode_ID, so both queries return the same column.
            if (SwingMobileApplication.swingV4) {
                strQuery = "SELECT confnode_ID FROM " + appliData.getDatabase().getConfigSchemaName() + "sw_data_confNode WHERE conftree_ID = ? AND codeAlias = ?";
            } else {
                strQuery = "SELECT formnoeud_ID AS confnode_ID FROM sw_data_formnoeud WHERE formarbo_ID = ? AND codeAlias = ?";
            }
            // Parameters bind in order, the shell's formarbo id first and then the alias, so an
            // alias matches only within the shell's current formarbo.
            SwingDatabaseQuery query = appliData.getDatabase().databaseQueryFactoryWithQuery(strQuery, appliData.getShell().getFormarbo_ID(), shellNodeConfig.getCodeAlias());
            // A null or empty result is treated as not found by the check below.
            confnode_ID = query.executeScalarQuery("");
            query.closeQuery();
            query.dealloc();
        } else if (shellNodeConfig.getCodeFormnoeud() != null && shellNodeConfig.getCodeFormnoeud().length() > 0) { // Search node by [codeFormnoeud]
            String strQuery;
            if (SwingMobileApplication.swingV4) {
                // Unlike the codeAlias branch, this lookup is not limited to one formarbo.
                strQuery = "SELECT confnode_ID FROM " + appliData.getDatabase().getConfigSchemaName() + "sw_data_confNode WHERE CodeConfnode = ?";
            } else {
                strQuery = "SELECT formnoeud_ID AS confnode_ID FROM sw_data_formnoeud WHERE codeFormnoeud = ?";
            }
            SwingDatabaseQuery query = appliData.getDatabase().databaseQueryFactoryWithQuery(strQuery, shellNodeConfig.getCodeFormnoeud());
            confnode_ID = query.executeScalarQuery("");
            query.closeQuery();
            query.dealloc();
        }

        if (confnode_ID != null && confnode_ID.length() > 0) {
            shellElementCollection = new SwingShellElementCollection(appliData, confnode_ID);
            // The menu is sized to the shell main view's frame rather than to this control.
            // Setting the listener routes element pushes back to shellElementDidPush.
            this.shellNodeView = new SwingShellActionMenu(this.getContext(), appliData.getShell().getShellMainView().getFrame_width(), appliData.getShell().getShellMainView().getFrame_height(), shellElementCollection, shellNodeConfig.getDisplayType(), true, appliData);
            this.shellNodeView.setListener(this);
            this.addView(this.shellNodeView);
        } else {
            displayErrorMessage(SwingLanguage.getInstance().getTextWithKey("SwingShellNodeControl_mgLoadNodeError", SwingLanguageKeys.App_mgLoadNodeError));
        }
    }

    private void displayErrorMessage(String message) { // Display error when config or node loading failed
        TextView mgTextView = new TextView(this.getContext());
        // The text fills the whole control, so the message takes the place of the node view.
        mgTextView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mgTextView.setTextColor(Color.WHITE);
        mgTextView.setText(message);
        this.addView(mgTextView);
    }

    @Override
    public void viewActivation(boolean isBecomingActive) {

    }

    @Override
    public void shellElementDidPush(SwingShellElement shellElement) {
        this.appliData.getShell().openElement(shellElement);
    }

    @Override
    public void toolboxItemDidClick(SwingShellToolboxItem sender) {

    }

    @Override
    public void toolsViewDidClose(boolean withResult) {

    }

    @Override
    public void demoConnectionServerDidClick() {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (controlProperties != null) {
            // Returning true intercepts every touch while the control is disabled, so its children
            // never receive it.
            return !controlProperties.isEnabled();
        }
        return false;
    }
}
