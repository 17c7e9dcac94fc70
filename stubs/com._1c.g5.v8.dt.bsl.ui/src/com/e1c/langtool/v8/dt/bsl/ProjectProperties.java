// Stand-in for the translation core's base of the BSL properties of a project, kept in its project-scope preferences.
package com.e1c.langtool.v8.dt.bsl;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public abstract class ProjectProperties {
    protected final IEclipsePreferences node;

    protected ProjectProperties(IEclipsePreferences node) {
        this.node = node;
    }

    protected void put(String key, String value) {
        node.put(key, value);
        try {
            node.flush();
        } catch (BackingStoreException e) {
            throw new IllegalStateException(e);
        }
    }
}
