// Stand-in for the translation core's translated configuration extension project.
package com.e1c.langtool.v8.dt.extension;

import com.e1c.langtool.v8.dt.platform.ITranslatedV8Project;

public interface ITranslatedExtensionProject extends ITranslatedV8Project {
}
