/*
 * Static helpers for hand-parsing text: a clamped integer parse and two scanners that return the
 * first index that stops the scan, or the text length if none does.
 */
package app.util;

public final class TextScanner {

    /**
     * Out-of-range values clamp: "3000000000" gives Integer.MAX_VALUE, "-5" gives 0, and null or
     * "abc" gives the fallback.
     */
    public static int parseIntOrDefault(String input, int fallback) {
        try {
            long number = Long.parseLong(input);
            int result = fallback;
            if (number > 2147483647L) {
                result = Integer.MAX_VALUE;
            } else if (number < 0) {
                result = 0;
            } else {
                result = (int) number;
            }
            return result;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static int skipUntilAnyOf(String text, int startIndex, String terminators) {
        int pos = startIndex;
        while (pos < text.length() && terminators.indexOf(text.charAt(pos)) == -1) {
            pos++;
        }
        return pos;
    }

    /**
     * Only space and tab are skipped, so " \tx" scanned from 0 returns 2, and a newline stops the
     * scan.
     */
    public static int skipSpacesAndTabs(String text, int startIndex) {
        int pos = startIndex;
        while (pos < text.length()) {
            char ch = text.charAt(pos);
            if (ch != ' ' && ch != '\t') {
                break;
            }
            pos++;
        }
        return pos;
    }
}
