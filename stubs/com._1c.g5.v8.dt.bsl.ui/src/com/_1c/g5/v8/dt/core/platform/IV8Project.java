// Stand-in for the host IDE's 1C project.
package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

public interface IV8Project {
    ScriptVariant getScriptVariant();
}
