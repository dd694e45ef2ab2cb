/*
 * Holds the error text that a called method leaves for its caller.
 */
package oblaVex.swingDataType;

/**
 * The error of a call, null while the call went well.
 */
public class SwingError {
    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
