package oblaVex.swingScript;

/**
 * A token of a script with its value, such as a local parameter given to a script when it runs:
 * its type (SwingScriptKeywords), its name and its value.
 */
public class SwingScriptTokenCouple {
    private final String tokenName;
    private final String tokenValue;

    public SwingScriptTokenCouple(int tokenType, String tokenName, String tokenValue) {
        this.tokenName = tokenName;
        this.tokenValue = tokenValue;
    }

    public String getTokenName() {
        return tokenName;
    }

    public String getTokenValue() {
        return tokenValue;
    }
}
