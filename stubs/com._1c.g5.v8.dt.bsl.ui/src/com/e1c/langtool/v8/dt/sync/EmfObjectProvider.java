// Stand-in for the translation core's provider of the model object of a file.
package com.e1c.langtool.v8.dt.sync;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;

public interface EmfObjectProvider {
    EObject getObjectByFile(IFile file);
}
