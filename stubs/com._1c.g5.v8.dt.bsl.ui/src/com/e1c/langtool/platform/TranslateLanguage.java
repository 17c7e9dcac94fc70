// Stand-in for the translation core's language of a project: a language code and its English name.
package com.e1c.langtool.platform;

import java.util.Locale;

public class TranslateLanguage {
    private final String languageCode;

    public TranslateLanguage(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getName() {
        return Locale.forLanguageTag(languageCode).getDisplayLanguage(Locale.ENGLISH);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TranslateLanguage other && other.languageCode.equals(languageCode);
    }

    @Override
    public int hashCode() {
        return languageCode.hashCode();
    }
}
