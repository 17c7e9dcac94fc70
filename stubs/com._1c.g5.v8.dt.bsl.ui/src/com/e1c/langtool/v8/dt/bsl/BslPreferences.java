// Stand-in for the translation core's BSL preferences of projects: Eclipse project-scope preferences.
package com.e1c.langtool.v8.dt.bsl;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;

import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;

public class BslPreferences {
    public static final String QUALIFIER = "com.e1c.langtool.v8.dt.bsl"; //$NON-NLS-1$

    public TranslatorProperties getTranslatorProperties(IProject project) {
        return new TranslatorProperties(new ProjectScope(project).getNode(QUALIFIER));
    }

    public CollectorProperties getCollectorProperties(IProject project) {
        return new CollectorProperties(new ProjectScope(project).getNode(QUALIFIER));
    }
}
