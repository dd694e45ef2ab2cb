/*
 * Names the kind of caller passed with a script code; only the barcode-scanner event exists.
 */
package oblaVex.swingShell.swingShellScriptManager;

/**
 * What runs a script: the item type given to the script manager with the script's code.
 */
public enum SwingShellScriptManagerItemType {
    BarcodeScanner_Event_Script
}
