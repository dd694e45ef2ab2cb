/*
 * Holds a control's settings as plain fields, except for the value. setValue asks the attached
 * control to show the value through updateValue, while setInnerValue only stores it. A control
 * attaches itself with setSwControl, and until then setValue only stores. The frame is kept as a
 * Rect of edges built from an origin and a size.
 */
package telroRo;

import android.graphics.Rect;

/**
 * The properties of a control that its form and scripts read and set. Setting the value from
 * outside makes the control show it; the inner value is the one the control sets itself.
 */
public class SwingControlProperties {
    /**
     * Null until setSwControl is called, and setValue checks for that, so properties can be filled
     * before the control exists.
     */
    private SwingControlInterface swControl;
    private String name = "";
    private String value = "";
    private String description = "";
    private String displayMask = "";
    private int maxTextLength = 0;
    private boolean inlineEdition = false;
    private boolean password = false;
    private boolean enabled = true;
    private final Rect frame = new Rect();

    public void setSwControl(SwingControlInterface swControl) {
        this.swControl = swControl;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getValue() { return value; }

    public void setValue(String value) {
        this.value = value;
        if (swControl != null) {
            swControl.updateValue();
        }
    }

    /**
     * Stores without calling updateValue, so a control that reports its own edited value is not
     * asked to show it again.
     */
    public void setInnerValue(String value) { this.value = value; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getDisplayMask() { return displayMask; }
    public void setDisplayMask(String displayMask) { this.displayMask = displayMask; }

    public int getMaxTextLength() { return maxTextLength; }
    public void setMaxTextLength(int maxTextLength) { this.maxTextLength = maxTextLength; }

    public boolean isInlineEdition() { return inlineEdition; }
    public void setInlineEdition(boolean inlineEdition) { this.inlineEdition = inlineEdition; }

    public boolean isPassword() { return password; }
    public void setPassword(boolean password) { this.password = password; }

    public boolean isEnabled() { return enabled; }

    /** The control's place in its form */
    public void setFrame(int x, int y, int width, int height) {
        // Rect takes edges, not a size: setFrame(10, 20, 100, 40) stores left 10, top 20, right
        // 110 and bottom 60.
        frame.set(x, y, x + width, y + height);
    }
}
