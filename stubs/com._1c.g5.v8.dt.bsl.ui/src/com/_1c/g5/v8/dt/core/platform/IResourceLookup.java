// Stand-in for the host IDE's lookup of the project and file of a model object.
package com._1c.g5.v8.dt.core.platform;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

public interface IResourceLookup {
    IProject getProject(EObject object);

    IProject getProject(URI uri);

    IProject getDtProject(EObject object);

    IFile getPlatformResource(EObject object);
}
