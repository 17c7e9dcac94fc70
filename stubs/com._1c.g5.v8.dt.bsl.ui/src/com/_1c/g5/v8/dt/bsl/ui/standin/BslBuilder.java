// Stand-in for the host IDE's BSL validation: a project builder that parses each .bsl file of the project it builds,
// runs the checks and replaces the file's problem markers (warnings with the code, data and object URI).
package com._1c.g5.v8.dt.bsl.ui.standin;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.util.Strings;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.NamedElement;

public class BslBuilder extends IncrementalProjectBuilder {
    public static final String MARKER = Activator.PLUGIN_ID + ".problem"; //$NON-NLS-1$
    public static final String CODE = "code"; //$NON-NLS-1$
    public static final String DATA = "data"; //$NON-NLS-1$
    public static final String URI_TO_PROBLEM = "uri"; //$NON-NLS-1$

    @Override
    protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
        getProject().accept(resource -> {
            if (resource instanceof IFile file && "bsl".equalsIgnoreCase(file.getFileExtension())) { //$NON-NLS-1$
                validate(file);
            }
            return true;
        });
        return null;
    }

    @Override
    protected void clean(IProgressMonitor monitor) throws CoreException {
        getProject().deleteMarkers(MARKER, true, IResource.DEPTH_INFINITE);
    }

    private static void validate(IFile file) throws CoreException {
        file.deleteMarkers(MARKER, true, IResource.DEPTH_ZERO);
        Resource resource = ModelObjects.newResourceSet()
            .getResource(URI.createPlatformResourceURI(file.getFullPath().toString(), true), true);
        if (resource.getContents().isEmpty()) {
            return;
        }
        for (Checks.Problem problem : Checks.check(file, (Module)resource.getContents().get(0))) {
            EObject object = problem.object();
            List<INode> names = object instanceof NamedElement
                ? NodeModelUtils.findNodesForFeature(object, McorePackage.Literals.NAMED_ELEMENT__NAME) : List.of();
            INode node = names.isEmpty() ? NodeModelUtils.findActualNodeFor(object) : names.get(0);
            file.createMarker(MARKER).setAttributes(
                new String[] { IMarker.SEVERITY, IMarker.MESSAGE, IMarker.LINE_NUMBER, IMarker.CHAR_START,
                    IMarker.CHAR_END, CODE, DATA, URI_TO_PROBLEM },
                new Object[] { IMarker.SEVERITY_WARNING, problem.message(), node.getStartLine(), node.getOffset(),
                    node.getEndOffset(), problem.code(), Strings.pack(problem.data()),
                    EcoreUtil.getURI(object).toString() });
        }
    }
}
