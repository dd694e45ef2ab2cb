package oblaVex.swingShell.forms.swingShellMainView;

/**
 * The player of a sub view's scripts: the script manager runs a script on the player of the view
 * it belongs to.
 */
public class SwingStudioPlayer {
}
