// Stand-in for the translation core's project that is translated into other projects.
package com.e1c.langtool.platform;

import java.util.List;

public interface ITranslatingProject extends ITranslateProject {
    boolean isTranslating();

    List<ITranslateProject> getTranslatedProjects();

    TranslateLanguage getDefaultLanguage();

    List<TranslateLanguage> getModelLanguages();

    List<TranslateLanguage> getInterfaceLanguages();
}
