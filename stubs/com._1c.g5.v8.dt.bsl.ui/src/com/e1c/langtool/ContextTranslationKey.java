// Stand-in for the translation core's key of a translation kept in the context of a file.
package com.e1c.langtool;

public interface ContextTranslationKey extends TranslationKey {
    String getPath();
}
