package oblaVex.swingShell;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import swingMain.classes.SwingAppliData;

import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManager;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingNavigationController.SwingNavigationBarView;
import oblaVex.swingNavigationController.SwingNavigationControllerView;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellActionMenu;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellListener;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellStaticFunction;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.forms.swingShellToolsView.SwingShellToolboxItem;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingShell.swingShellNode.SwingShellElementCollection;
import oblaVex.swingShell.swingShellScriptManager.SwingShellScriptManager;
import oblaVex.swingUtils.ui.message.SwingMessageBox;
import telroRo.swingControl.forms.SwingControlView;

/**
 * The shell of the application data: shows the menu of the user's tree (the base user's tree, whose
 * root is its node without parent) and opens its elements, each in a view pushed on the navigation
 * controller.
 */
public class SwingShell implements SwingShellListener {
    private final SwingAppliData appliData;
    private final SwingShellMainView shellMainView;
    private final SwingNavigationControllerView navigationController;
    private final SwingShellScriptManager scriptManager;
    private final SwingBarcodeScannerManager barcodeScannerManager;

    public SwingShell(SwingAppliData appliData, SwingShellMainView shellMainView, SwingNavigationControllerView navigationController) {
        this.appliData = appliData;
        this.shellMainView = shellMainView;
        this.navigationController = navigationController;
        this.scriptManager = new SwingShellScriptManager(appliData);
        this.barcodeScannerManager = new SwingBarcodeScannerManager(appliData);
    }

    public SwingShellMainView getShellMainView() {
        return shellMainView;
    }

    /** The id of the menu tree shown: the conftree_ID of the base user's tree, loaded at login */
    public String getFormarbo_ID() {
        return appliData.getStructureCom().getTreeData().rows.get(0).fieldValueAsStringByName("conftree_ID");
    }

    public SwingShellScriptManager getScriptManager() {
        return scriptManager;
    }

    /** The barcode scanner of the shell; the shell's main view tells it of the activity's pause and resume */
    public SwingBarcodeScannerManager getBarcodeScannerManager() {
        return barcodeScannerManager;
    }

    /** Shows the root node of the tree, with the logo in place of its title in the Weavy design */
    public void openRootNode() {
        SwingDatabaseQuery query = appliData.getDatabase().databaseQueryFactoryWithQuery("SELECT confnode_ID, label FROM " + appliData.getDatabase().getConfigSchemaName()
                + "sw_data_confNode WHERE conftree_ID = ? AND parent_ID IS NULL ORDER BY position", getFormarbo_ID());
        String confnode_ID = "", label = "";
        if (query.fetchQuery()) {
            confnode_ID = query.fieldValueAsStringByName("confnode_ID");
            label = query.fieldValueAsStringByName("label");
        }
        query.dealloc();

        SwingShellSubView subView = nodeView(confnode_ID, label);
        subView.getNavigationBar().setTitle(label, true);
        navigationController.pushView(subView);
    }

    private SwingShellSubView nodeView(String confnode_ID, String title) {
        SwingShellSubView subView = new SwingShellSubView(shellMainView, appliData, title);
        SwingShellActionMenu menu = new SwingShellActionMenu(shellMainView, shellMainView.getFrame_width(), shellMainView.getFrame_height(),
                new SwingShellElementCollection(appliData, confnode_ID), 0, false, appliData);
        menu.setListener(this);
        subView.setContent(menu);
        return subView;
    }

    /** Opens the element in a new view; a static function that cannot be made shows why */
    public void openElement(SwingShellElement element) {
        if (SwingShellElement.NODE.equals(element.getElementType())) {
            navigationController.pushView(nodeView(element.getTargetConfnode_ID(), element.getLabel()));
            return;
        }
        // Pushed first: the element's view is the current view while it is made
        SwingShellSubView subView = new SwingShellSubView(shellMainView, appliData, element.getLabel());
        navigationController.pushView(subView);
        View content = null;
        if (SwingShellElement.STATIC_FUNCTION.equals(element.getElementType())) {
            content = staticFunction(element.getClassName(), subView.getNavigationBar());
        } else if (SwingShellElement.FORM.equals(element.getElementType())) {
            content = new SwingControlView(shellMainView, element.getFormXml(), appliData);
        } else {
            Log.e("SwingMobile", "[SwingShell]{openElement} Unknown element type " + element.getElementType());
        }
        if (content != null) {
            subView.setContent(content);
        } else {
            navigationController.popView();
        }
    }

    private SwingShellStaticFunction staticFunction(String className, SwingNavigationBarView navigationBar) {
        if (className == null || className.isEmpty()) {
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("App_mgStaticFunctionClassNameNotDefined", SwingLanguageKeys.App_mgStaticFunctionClassNameNotDefined), shellMainView);
            return null;
        }
        try {
            return Class.forName(className).asSubclass(SwingShellStaticFunction.class)
                    .getConstructor(SwingControlView.LayoutParams.class, SwingAppliData.class, SwingFunctionParam.class, SwingNavigationControllerView.class, SwingNavigationBarView.class, Context.class)
                    .newInstance(new SwingControlView.LayoutParams(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), appliData,
                            new SwingFunctionParam(), navigationController, navigationBar, shellMainView);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e("SwingMobile", "[SwingShell]{staticFunction} " + className + ": " + e);
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("App_mgStaticFunctionClassNameNotFound", SwingLanguageKeys.App_mgStaticFunctionClassNameNotFound), shellMainView);
            return null;
        }
    }

    @Override
    public void shellElementDidPush(SwingShellElement shellElement) {
        openElement(shellElement);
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
}
