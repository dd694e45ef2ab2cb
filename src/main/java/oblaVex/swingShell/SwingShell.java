package oblaVex.swingShell;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;

/**
 * The shell of the application data.
 */
public class SwingShell {
    private final SwingShellMainView shellMainView;

    public SwingShell(SwingShellMainView shellMainView) {
        this.shellMainView = shellMainView;
    }

    /** The activity the shell shows its views in */
    public SwingShellMainView getShellMainView() {
        return shellMainView;
    }
}
