// Stand-in for the translation core's provider of a translated project's translations.
package com.e1c.langtool.v8.dt.translator;

import com.e1c.langtool.v8.dt.platform.ITranslatedV8Project;

public final class ProjectTranslationProvider {
    private ProjectTranslationProvider() {
    }

    public static IProjectTranslationProvider create(ITranslatedV8Project project) {
        throw new UnsupportedOperationException("stand-in: needed by J2");
    }
}
