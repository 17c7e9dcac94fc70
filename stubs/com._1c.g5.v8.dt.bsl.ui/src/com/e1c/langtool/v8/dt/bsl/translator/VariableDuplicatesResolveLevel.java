// Stand-in for the translation core's level of checking conflicting variable translations.
package com.e1c.langtool.v8.dt.bsl.translator;

public enum VariableDuplicatesResolveLevel {
    DO_NOT_CHECK("doNotCheck"), CHECK_KEYWORDS("checkKeywords"), CHECK_ALL_PROPERTIES("checkAllProperties");

    private final String levelName;

    VariableDuplicatesResolveLevel(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelName() {
        return levelName;
    }
}
