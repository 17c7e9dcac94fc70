// Stand-in for the translation core's storage settings of a project.
package com.e1c.langtool.storage;

import java.util.List;

import org.eclipse.core.resources.IProject;

public interface IStorageSettingsManager {

    /** The storage settings of a project. */
    interface StorageSettings {
        EditStorage getEdit();
    }

    /** The storage new translations are written to. */
    interface EditStorage {
        StorageID getStorageId();
    }

    StorageSettings getSettingsOrDefault(IProject project);

    List<StorageID> getReadStorageIds(IProject project);
}
