/*
 * Lists column value types in the order of Android's Cursor field-type codes, so a code can index
 * values().
 */
package oblaVex.swingDataType;

/**
 * The type of a column's values, as the database gives it.
 */
public enum SwingDbDataType {
    Null,
    Integer,
    Float,
    String,
    Blob
}
