// Stand-in for the translation core's cache of processed BSL contents; an invalidation is told to its listeners.
package com.e1c.langtool.v8.dt.bsl.i18n.cache;

import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;

public class BslContentCacheManager {
    private final CopyOnWriteArrayList<IBslCacheInvalidationListener> listeners = new CopyOnWriteArrayList<>();

    /** Keeps nothing: the stand-in's loading reads the file itself. */
    public void put(IFile file, String content) {
    }

    public void invalidate(IFile file) {
        listeners.forEach(listener -> listener.invalidated(file));
    }

    public void addListener(IBslCacheInvalidationListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(IBslCacheInvalidationListener listener) {
        listeners.remove(listener);
    }
}
