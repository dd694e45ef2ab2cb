/*
 * Gives each parameter of a section the default its caller passes; the one-argument form passes
 * null, so its result is always null.
 */
package oblaVex.swingUITheme;

/**
 * The theme's parameters of one section (a control, a view). The theme sets none of its own, so
 * each parameter has the value its caller gives as default.
 */
public class SwingUIThemeControl {
    /** The parameter's value, null when it has none */
    public String controlParameter(String name) {
        return controlParameter(name, null);
    }

    public String controlParameter(String name, String defaultValue) {
        return defaultValue;
    }
}
