package oblaVex.swingShell.swingFunctionParam;

/**
 * The parameters that the shell hands to a static function it opens.
 */
public class SwingFunctionParam {
}
