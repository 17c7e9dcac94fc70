// Stand-in for the translation core's manager of translation storages.
package com.e1c.langtool.storage;

import org.eclipse.core.resources.IProject;

public interface ITranslationStorageManager {
    ITranslationStorageProvider.Storage getStorage(IProject project, StorageID id);

    ITranslationStorageProvider getStorageProvider(StorageID id);
}
