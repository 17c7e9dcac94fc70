// Stand-in for the translation core's key of a stored translation.
package com.e1c.langtool;

public interface TranslationKey {
    String getKey();
}
