// Stand-in for the host IDE's string helpers.
package com._1c.g5.v8.dt.common;

public final class StringUtils {
    private StringUtils() {
    }

    public static String uncapitalize(String text) {
        return text == null || text.isEmpty() ? text : Character.toLowerCase(text.charAt(0)) + text.substring(1);
    }
}
