package oblaVex.swingShell.forms.swingShellMainView;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import swingMain.classes.SwingAppliData;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingNavigationController.SwingNavigationBarButtonView;
import oblaVex.swingNavigationController.SwingNavigationBarView;
import oblaVex.swingUITheme.SwingUITheme;
import telroRo.swingControl.forms.SwingControlView;

/**
 * The view of an element opened in the shell: the navigation bar on top, the element's view below.
 * The bar's exit button, hidden until a long press on the bar, leaves the shell.
 */
public class SwingShellSubView extends LinearLayout {
    private final SwingNavigationBarView navigationBar;
    private final SwingStudioPlayer studioPlayer = new SwingStudioPlayer();
    private View content;

    public SwingShellSubView(Context context, SwingAppliData appliData, String title) {
        super(context);
        setOrientation(VERTICAL);
        SwingUITheme uiTheme = appliData.getUITheme();
        boolean isLandscapeMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        navigationBar = new SwingNavigationBarView(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, uiTheme.getParameterAsDpValue("NavigationBar", "Height", "56")),
                isLandscapeMode, uiTheme, context, appliData);
        navigationBar.setBackgroundColor(uiTheme.getParameterAsUIColor("NavigationBar", "BackgroundColor", "1E3A5F"));
        navigationBar.setTitle(title);
        navigationBar.setButtonTitle(SwingLanguage.getInstance().getTextWithKey("App_Back", SwingLanguageKeys.App_Back), "BT_SHELL_BACK");

        SwingNavigationBarButtonView exitButton = new SwingNavigationBarButtonView(uiTheme, "ExitButton", SwingNavigationBarButtonView.SwingNavigationBarButtonType.TEXT, isLandscapeMode, context);
        exitButton.setButtonCode("BT_SHELL_EXIT");
        exitButton.setButtonText(SwingLanguage.getInstance().getTextWithKey("App_Exit", SwingLanguageKeys.App_Exit));
        exitButton.setVisibility(View.GONE);
        exitButton.setOnClickListener(view -> appliData.getShell().getShellMainView().finish());
        navigationBar.addRightZoneView(exitButton);

        addView(navigationBar);
    }

    /** Puts the element's view under the bar, filling the rest of the sub view */
    public void setContent(View content) {
        this.content = content;
        addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** Releases the controls of a form's view, when the view is closed */
    public void release() {
        if (content instanceof SwingControlView) {
            ((SwingControlView) content).release();
        }
    }

    /** Whether the view may be closed: a form may keep the user on it */
    public boolean canClose() {
        return !(content instanceof SwingControlView) || ((SwingControlView) content).canLeave();
    }

    public SwingNavigationBarView getNavigationBar() {
        return navigationBar;
    }

    public SwingStudioPlayer getStudioPlayer() {
        return studioPlayer;
    }

    public void showActivityIndicator() {
        navigationBar.showActivityIndicator();
    }

    public void hideActivityIndicator() {
        navigationBar.hideActivityIndicator();
    }
}
