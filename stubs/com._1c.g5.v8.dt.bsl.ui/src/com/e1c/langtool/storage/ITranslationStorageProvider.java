// Stand-in for the translation core's provider of translation storages.
package com.e1c.langtool.storage;

import org.eclipse.core.resources.IProject;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;

public interface ITranslationStorageProvider {

    /** A storage of translations. */
    interface Storage {
        /** The kinds of storage. */
        enum Type {
            CONTEXT, DICTIONARY
        }

        Type getType();

        boolean isReadOnly();
    }

    /** A storage of translations kept per file context. */
    interface ContextStorage extends Storage {
        void setTranslation(ContextTranslationKey key, TranslateLanguage language, String value, boolean overwrite);
    }

    /** A storage of translations by key. */
    interface DictionaryStorage extends Storage {
        void setTranslation(TranslationKey key, TranslateLanguage language, String value, boolean overwrite);
    }

    String getStorageDescription(IProject project, String segment);
}
