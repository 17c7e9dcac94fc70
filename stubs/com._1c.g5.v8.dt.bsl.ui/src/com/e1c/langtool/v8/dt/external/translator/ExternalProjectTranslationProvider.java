// Stand-in for the translation core's provider of a translated external objects project's translations.
package com.e1c.langtool.v8.dt.external.translator;

import com.e1c.langtool.v8.dt.platform.ITranslatedV8Project;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.translator.ProjectTranslationProvider;

public final class ExternalProjectTranslationProvider {
    private ExternalProjectTranslationProvider() {
    }

    public static IProjectTranslationProvider create(ITranslatedV8Project project) {
        return ProjectTranslationProvider.create(project);
    }
}
