// Stand-in for the host IDE's read-only editor input of a storage that has a path.
package com._1c.g5.v8.dt.lcore.ui.editor;

import org.eclipse.core.resources.IStorage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

public class PathXtextReadonlyEditorInput implements IStorageEditorInput {
    private final IStorage storage;

    public PathXtextReadonlyEditorInput(IStorage storage) {
        this.storage = storage;
    }

    @Override
    public IStorage getStorage() {
        return storage;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return adapter.isInstance(storage) ? adapter.cast(storage) : null;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return ImageDescriptor.getMissingImageDescriptor();
    }

    @Override
    public String getName() {
        return storage.getName();
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return storage.getFullPath().toString();
    }
}
