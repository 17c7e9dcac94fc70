// Stand-in for the host IDE's labels of model objects.
package com._1c.g5.v8.dt.ui.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com._1c.g5.v8.dt.mcore.NamedElement;

public final class LabelUtil {
    private LabelUtil() {
    }

    /** The name of a named object, else the file name of its resource. */
    public static String getLabel(EObject object) {
        if (object instanceof NamedElement named) {
            return named.getName();
        }
        return object == null || object.eResource() == null ? "" : object.eResource().getURI().trimFileExtension().lastSegment();
    }

    /** The path of the object's file (a proxy's too): from its project when stopping at projects, else inside its project. */
    public static String getPath(EObject object, String separator, Class<?> stopAt) {
        URI uri = EcoreUtil.getURI(object).trimFragment();
        int first = IProject.class.equals(stopAt) ? 1 : 2;
        return String.join(separator, uri.segmentsList().subList(Math.min(first, uri.segmentCount()), uri.segmentCount()));
    }
}
