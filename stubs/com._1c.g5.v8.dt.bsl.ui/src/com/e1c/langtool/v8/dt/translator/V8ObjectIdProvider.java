// Stand-in for the translation core's provider of object ids.
package com.e1c.langtool.v8.dt.translator;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;

public interface V8ObjectIdProvider {
    V8ObjectID getId(EObject object);

    EObject getObjectOrProxy(IProject project, V8ObjectID id);
}
