package oblaVex.swingScript;

/**
 * The keywords of the scripts: the types of their tokens.
 */
public class SwingScriptKeywords {
    /** A field holding a string */
    public static final int FIELD_STRING = 1;
}
