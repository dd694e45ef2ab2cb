/*
 * Reads one element row into final fields: its type and label, plus the class name, form markup
 * and target node that only some types use. The type and label are read with an empty-string
 * default and the other three with a null default, so callers test those three for null.
 */
package oblaVex.swingShell.swingShellElement;

import oblaVex.swingDataTable.SwingDataRow;

/**
 * An element of a menu node (a row of sw_data_confElement): a node that opens its own elements, a
 * static function opened by its class name, or a form of controls.
 */
public class SwingShellElement {
    /**
     * These are the values that getElementType is compared against. A type matching none of them
     * is kept exactly as it was read.
     */
    public static final String NODE = "NODE";
    public static final String STATIC_FUNCTION = "STATIC_FUNCTION";
    public static final String FORM = "FORM";

    private final String elementType;
    private final String label;
    private final String className;
    private final String formXml;
    private final String targetConfnode_ID;

    public SwingShellElement(SwingDataRow row) {
        elementType = row.fieldValueAsStringByName("elementType", "");
        label = row.fieldValueAsStringByName("label", "");
        className = row.fieldValueAsStringByName("className", null);
        formXml = row.fieldValueAsStringByName("formXml", null);
        targetConfnode_ID = row.fieldValueAsStringByName("targetConfnode_ID", null);
    }

    public String getElementType() {
        return elementType;
    }

    public String getLabel() {
        return label;
    }

    public String getClassName() {
        return className;
    }

    public String getFormXml() {
        return formXml;
    }

    public String getTargetConfnode_ID() {
        return targetConfnode_ID;
    }
}
