// Stand-in for the translation core's project translated from a source project.
package com.e1c.langtool.v8.dt.platform;

import com.e1c.langtool.platform.ITranslateProject;

public interface ITranslatedV8Project extends ITranslateProject {
    boolean isTranslated();

    ITranslateProject getSourceProject();
}
