/*
 * Stores one row's values in a map keyed by the lower-cased column name. The strict getters throw
 * for an unknown column, while the getters that take a default treat a missing column like a NULL
 * and return the default.
 */
package oblaVex.swingDataTable;

import java.util.HashMap;
import java.util.Locale;

/**
 * A row of a SwingDataTable: its values by column name, the name in any case. A NULL value is kept
 * as null.
 */
public class SwingDataRow {
    private final HashMap<String, Object> values = new HashMap<>();

    private static String key(String name) {
        // Locale.US keeps the key the same on every device; under a Turkish locale "TITLE" would
        // lower-case to a dotless ı and miss "title".
        return name.toLowerCase(Locale.US);
    }

    /** The value of the column, an exception when the row has no such column */
    private Object value(String name) {
        String key = key(name);
        // containsKey tells a missing column apart from one that holds NULL, since get returns
        // null for both.
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Unknown column " + name);
        }
        return values.get(key);
    }

    public void setFieldValueByName(String name, Object value) {
        values.put(key(name), value);
    }

    public boolean fieldIsNullByName(String name) {
        return value(name) == null;
    }

    /** The value as text, null for a NULL */
    public String fieldValueAsStringByName(String name) {
        Object value = value(name);
        // A byte array is decoded with the platform's default charset; any other value uses
        // toString.
        return (value == null) ? null : (value instanceof byte[]) ? new String((byte[]) value) : value.toString();
    }

    /** The value as text, the default for a NULL or a missing column */
    public String fieldValueAsStringByName(String name, String defaultValue) {
        Object value = values.get(key(name));
        // A present, non-null value goes through the strict getter, which finds it by the same
        // key.
        return (value == null) ? defaultValue : fieldValueAsStringByName(name);
    }

    /** The value as a number, 0 for a NULL */
    public int fieldValueAsIntegerByName(String name) {
        Object value = value(name);
        // A Number is truncated, so 3.9 gives 3. Text is trimmed and parsed, so " 42 " gives 42
        // and "abc" throws NumberFormatException.
        return (value instanceof Number) ? ((Number) value).intValue() : (value == null) ? 0 : Integer.parseInt(value.toString().trim());
    }

    /** True for a number other than 0, "true" or "1"; the default for a NULL or a missing column */
    public boolean fieldValueAsBooleanByName(String name, boolean defaultValue) {
        Object value = values.get(key(name));
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            // Compared as a double, so 0.0 is false and 0.5 is true.
            return ((Number) value).doubleValue() != 0;
        }
        String text = value.toString().trim();
        // Only "true" in any case or exactly "1" count as true; "yes" and "2" as text are false.
        return text.equalsIgnoreCase("true") || text.equals("1");
    }
}
