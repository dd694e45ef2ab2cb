package oblaVex.swingUtils;

import android.content.Context;
import android.graphics.Color;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between the strings that the parameters, the database and the server hold and the
 * values the program works with.
 */
public class SwingConvert {
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String dateTimeToString(Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
    }

    /** The date of a "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" string, null when it is neither */
    public static Date stringToDateTime(String value) {
        for (String format : new String[]{ DATE_TIME_FORMAT, "yyyy-MM-dd" }) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(value);
            } catch (ParseException e) {
                // Next format
            }
        }
        return null;
    }

    /** A colour written "RRGGBB" or "RRGGBBAA", with or without a leading '#' */
    public static int stringToUIColor(String color) {
        String hexa = color.startsWith("#") ? color.substring(1) : color;
        long value = Long.parseLong(hexa, 16);
        if (hexa.length() == 8) {
            return Color.argb((int) (value & 0xFF), (int) (value >> 24) & 0xFF, (int) (value >> 16) & 0xFF, (int) (value >> 8) & 0xFF);
        }
        return Color.rgb((int) (value >> 16) & 0xFF, (int) (value >> 8) & 0xFF, (int) value & 0xFF);
    }

    public static int dpValueOf(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The MD5 hash of the UTF-8 string, in 32 lower-case hexadecimal digits */
    public static String stringToMD5HashString(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String integerToString(int value) {
        return Integer.toString(value);
    }

    public static String longToString(long value) {
        return Long.toString(value);
    }

    /** "1" and "true" (any case) are true, anything else false */
    public static boolean stringToBoolean(String value) {
        return value != null && (value.equals("1") || value.equalsIgnoreCase("true"));
    }

    /** The number, 0 when the string holds none */
    public static int stringToInteger(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** The number, 0 when the string holds none */
    public static long stringToLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** True when the date-time falls on the current day */
    public static boolean localDateTimeIsToday(org.threeten.bp.LocalDateTime dateTime) {
        return dateTime.toLocalDate().isEqual(org.threeten.bp.LocalDate.now());
    }

    /** The number of pixels, in dp */
    public static int pxValueOf(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** The number as text, without exponent: 12.5 gives "12.5", 300 gives "300.0" */
    public static String doubleToString(double value) {
        return java.math.BigDecimal.valueOf(value).toPlainString();
    }

    /** The number's text without the zeros that end its decimals, nor a point left alone: "300.0" gives "300" */
    public static String cleanDoubleString(String value) {
        return value.contains(".") ? value.replaceAll("0+$", "").replaceAll("\\.$", "") : value;
    }

    /** The text size in sp for a size the program gives in sp; the device's font scale applies to sp already */
    public static float spFontSize(float size) {
        return size;
    }

    /** "Node", "Leaf" or "Both" in any case; Leaf, the tree's default, for anything else */
    public static telroRo.swingTreeView.forms.SwingTreeView.SelectionMode treeViewSelectionMode(String value) {
        for (telroRo.swingTreeView.forms.SwingTreeView.SelectionMode mode : telroRo.swingTreeView.forms.SwingTreeView.SelectionMode.values()) {
            if (mode.name().equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return telroRo.swingTreeView.forms.SwingTreeView.SelectionMode.Leaf;
    }

    /** A value made fit for a CSV field: no field separator (;) and no line break left in it */
    public static String cleanCSV(String value) {
        return (value == null) ? "" : value.replace("\\", "\\\\").replace(";", "\\p").replace("\n", "\\n").replace("\r", "\\r");
    }

    /** The value of a field that cleanCSV made */
    public static String uncleanCSV(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i);
                c = (c == 'n') ? '\n' : (c == 'r') ? '\r' : (c == 'p') ? ';' : c;
            }
            text.append(c);
        }
        return text.toString();
    }
}
