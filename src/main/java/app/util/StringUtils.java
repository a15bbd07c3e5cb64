/*
 * Static string helpers: plain concatenation, concatenation through a StringBuilder, capitalizing
 * a slice of text, appending with a separator and adding a count as a suffix.
 */
package app.util;

/**
 * String building helpers shared by the screens (the one StringUtils of the app).
 */
public class StringUtils {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * Returns the builder rather than a String, so the caller can keep appending to it.
     */
    public static StringBuilder concat(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    public static String concat(String first, String second, String third, String fourth) {
        return first + second + third + fourth;
    }

    /**
     * Gives the same result as the four-argument concat.
     */
    public static String concatParts(String first, String second, String third, String fourth) {
        return first + second + third + fourth;
    }

    /**
     * Appends text[start, end) upper-cased, then text from rest on: ("español", 0, 1, sb, 1) gives "Español".
     */
    public static String capitalize(String text, int start, int end, StringBuilder sb, int rest) {
        return sb.append(text.substring(start, end).toUpperCase()).append(text.substring(rest)).toString();
    }

    /**
     * Delegates to capitalize with the same arguments.
     */
    public static String capitalizeFirst(String text, int start, int end, StringBuilder sb, int rest) {
        return capitalize(text, start, end, sb, rest);
    }

    /**
     * Changes sb itself: ("en", ", ", "fr") on a builder holding "en" leaves it holding "en, fr"
     * and returns that text.
     */
    public static String appendWithSeparator(StringBuilder sb, String separator, String name) {
        return sb.append(separator).append(name).toString();
    }

    /**
     * ("Page ", 3) gives "Page 3".
     */
    public static String formatWithCount(String prefix, int count) {
        return prefix + count;
    }
}
