// Stand-in for the host IDE's script variant of a project: the language its code keywords are written in.
package com._1c.g5.v8.dt.metadata.mdclass;

public enum ScriptVariant {
    ENGLISH, RUSSIAN
}
