// Stand-in for the translation core's check of CamelCase words in NStr strings.
package com.e1c.langtool.v8.dt.bsl.validation;

import java.util.regex.Pattern;

public final class NstrCamelCaseWordValidator {
    private NstrCamelCaseWordValidator() {
    }

    /** A word with a capital after a small letter, such as UserName, with a dot at either end. */
    public static final Pattern CAMELCASE_PATTERN = Pattern.compile("\\.?\\b\\p{L}*\\p{Ll}\\p{Lu}\\p{L}*\\b\\.?");
}
