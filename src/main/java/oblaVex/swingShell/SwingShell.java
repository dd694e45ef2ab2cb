package oblaVex.swingShell;

/**
 * The shell of the application data.
 */
public class SwingShell {
}
