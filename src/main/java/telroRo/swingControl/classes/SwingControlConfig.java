/*
 * Holds the shared control settings, filled directly by SwingControlXmlParser through package
 * access and extended by each control's own config class.
 */
package telroRo.swingControl.classes;

/**
 * The settings that the configurations of the controls share, read from their XML by a
 * SwingControlXmlParser. A setting left null (or 0) is not set: the control keeps its own look.
 */
public class SwingControlConfig {
    protected String text;
    protected String languageKey;
    protected String fontName;
    /**
     * Primitive, so 0 marks it unset; the boxed Integer fields below use null instead.
     */
    protected float fontSize;
    /** A horizontal Gravity */
    protected int textAlignment;
    protected Integer textColor;
    protected Integer backgroundColor;
    protected Integer borderColor;
    protected Integer borderThickness;
    protected Integer cornerTopLeft;
    protected Integer cornerTopRight;
    protected Integer cornerBottomRight;
    protected Integer cornerBottomLeft;
    protected String displayMask;
    protected String leftImageCode;
    protected String rightImageCode;
}
