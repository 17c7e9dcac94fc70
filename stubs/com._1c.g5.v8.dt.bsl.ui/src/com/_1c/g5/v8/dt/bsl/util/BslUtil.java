// Stand-in for the host IDE's BSL helpers.
package com._1c.g5.v8.dt.bsl.util;

import org.eclipse.emf.ecore.EObject;

import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

public final class BslUtil {
    private BslUtil() {
    }

    public static boolean isRussian(EObject object, IV8ProjectManager projectManager) {
        IV8Project project = projectManager.getProject(object);
        return project != null && project.getScriptVariant() == ScriptVariant.RUSSIAN;
    }
}
