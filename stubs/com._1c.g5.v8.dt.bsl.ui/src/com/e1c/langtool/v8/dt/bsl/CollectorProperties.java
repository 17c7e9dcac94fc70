// Stand-in for the translation core's collector options of a project.
package com.e1c.langtool.v8.dt.bsl;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class CollectorProperties extends ProjectProperties {

    public CollectorProperties(IEclipsePreferences node) {
        super(node);
    }

    public boolean collectNstrCodeContext() {
        return node.getBoolean("collectNstrCodeContext", false);
    }

    public void setCollectNstrCodeContext(boolean value) {
        put("collectNstrCodeContext", String.valueOf(value));
    }

    public int collectNstrCodeContextLinesBefore() {
        return node.getInt("collectNstrCodeContextLinesBefore", 2);
    }

    public void setCollectNstrCodeContextLinesBefore(int value) {
        put("collectNstrCodeContextLinesBefore", String.valueOf(value));
    }

    public int collectNstrCodeContextLinesAfter() {
        return node.getInt("collectNstrCodeContextLinesAfter", 2);
    }

    public void setCollectNstrCodeContextLinesAfter(int value) {
        put("collectNstrCodeContextLinesAfter", String.valueOf(value));
    }
}
