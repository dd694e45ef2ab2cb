package oblaVex.swingUITheme;

/**
 * The user interface theme of the application data.
 */
public class SwingUITheme {
}
