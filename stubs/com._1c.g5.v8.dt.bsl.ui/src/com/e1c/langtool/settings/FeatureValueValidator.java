// Stand-in for the translation core's validator of a typed translation.
package com.e1c.langtool.settings;

import org.eclipse.core.runtime.IStatus;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.storage.ITranslationStorageProvider;

public interface FeatureValueValidator {

    /** What the validator may look at. */
    interface ValidationContext {
        ITranslationStorageProvider.Storage getStorage();

        TranslationKey getTranslationKey();
    }

    IStatus isValid(String value, ValidationContext context);
}
