// Stand-in for the host IDE's manager of 1C projects.
package com._1c.g5.v8.dt.core.platform;

import org.eclipse.emf.ecore.EObject;

public interface IV8ProjectManager {
    IV8Project getProject(EObject object);
}
