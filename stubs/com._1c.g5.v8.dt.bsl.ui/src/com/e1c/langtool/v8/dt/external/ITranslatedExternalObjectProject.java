// Stand-in for the translation core's translated external objects project.
package com.e1c.langtool.v8.dt.external;

import com.e1c.langtool.v8.dt.platform.ITranslatedV8Project;

public interface ITranslatedExternalObjectProject extends ITranslatedV8Project {
}
