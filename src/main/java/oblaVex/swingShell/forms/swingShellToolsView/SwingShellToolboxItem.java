package oblaVex.swingShell.forms.swingShellToolsView;

/**
 * An item of the shell's toolbox, handed to SwingShellListener.toolboxItemDidClick.
 */
public class SwingShellToolboxItem {
}
