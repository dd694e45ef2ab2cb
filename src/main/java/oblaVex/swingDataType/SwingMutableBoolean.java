/*
 * Wraps one boolean so that a called method can hand a result back through its argument.
 */
package oblaVex.swingDataType;

/**
 * A boolean that a called method can set for its caller.
 */
public class SwingMutableBoolean {
    private boolean value;

    public SwingMutableBoolean(boolean value) {
        this.value = value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
