// Stand-in for the host IDE's BM engine of a project.
package com._1c.g5.v8.bm.core;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

public interface IBmEngine {
    EObject resolve(URI uri, Object transaction);
}
