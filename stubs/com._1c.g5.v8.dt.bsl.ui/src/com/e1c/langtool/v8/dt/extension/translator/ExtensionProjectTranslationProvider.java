// Stand-in for the translation core's provider of a translated extension project's translations.
package com.e1c.langtool.v8.dt.extension.translator;

import com.e1c.langtool.v8.dt.platform.ITranslatedV8Project;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.translator.ProjectTranslationProvider;

public final class ExtensionProjectTranslationProvider {
    private ExtensionProjectTranslationProvider() {
    }

    public static IProjectTranslationProvider create(ITranslatedV8Project project) {
        return ProjectTranslationProvider.create(project);
    }
}
