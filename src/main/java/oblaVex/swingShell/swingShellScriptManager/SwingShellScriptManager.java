package oblaVex.swingShell.swingShellScriptManager;

/**
 * Runs the scripts of the shell's elements and events.
 */
public class SwingShellScriptManager {
}
