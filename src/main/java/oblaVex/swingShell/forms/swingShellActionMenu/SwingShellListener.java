package oblaVex.swingShell.forms.swingShellActionMenu;

import oblaVex.swingShell.forms.swingShellToolsView.SwingShellToolboxItem;
import oblaVex.swingShell.swingShellElement.SwingShellElement;

/**
 * Told what the user does in a menu of the shell.
 */
public interface SwingShellListener {

    /** The user tapped the element */
    void shellElementDidPush(SwingShellElement shellElement);

    void toolboxItemDidClick(SwingShellToolboxItem sender);

    void toolsViewDidClose(boolean withResult);

    void demoConnectionServerDidClick();
}
