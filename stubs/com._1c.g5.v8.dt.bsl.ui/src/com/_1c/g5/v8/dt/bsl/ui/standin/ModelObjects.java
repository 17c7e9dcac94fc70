// Stand-in host: the model objects of BSL files, parsed by the stand-in BSL language in one shared resource set.
package com._1c.g5.v8.dt.bsl.ui.standin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.xtext.resource.XtextResourceSet;

import com._1c.g5.v8.dt.bsl.BslStandaloneSetup;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.metadata.mdclass.CommonModule;
import com._1c.g5.v8.dt.metadata.mdclass.MdclassFactory;
import com.google.inject.Injector;

public final class ModelObjects {
    private static Injector injector;
    private static ResourceSet shared;
    private static final Map<IFolder, CommonModule> owners = new HashMap<>();

    private ModelObjects() {
    }

    /** Registers the BSL language for *.bsl (once). */
    public static synchronized Injector language() {
        if (injector == null) {
            injector = new BslStandaloneSetup().createInjectorAndDoEMFRegistration();
        }
        return injector;
    }

    public static ResourceSet newResourceSet() {
        return language().getInstance(XtextResourceSet.class);
    }

    /** The module of a BSL file, loaded again when the file changed since it was loaded. */
    public static synchronized Module load(IFile file) {
        if (file == null || !file.exists() || !"bsl".equalsIgnoreCase(file.getFileExtension())) {
            return null;
        }
        if (shared == null) {
            shared = newResourceSet();
        }
        URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
        Resource resource = shared.getResource(uri, false);
        if (resource != null && resource.getTimeStamp() != file.getModificationStamp()) {
            resource.unload();
            shared.getResources().remove(resource);
            resource = null;
        }
        if (resource == null) {
            resource = shared.getResource(uri, true);
            resource.setTimeStamp(file.getModificationStamp());
        }
        return resource.getContents().isEmpty() ? null : (Module)resource.getContents().get(0);
    }

    /** The CommonModule holding the module of a folder's Module.bsl, one object a folder; null without that file. */
    public static synchronized CommonModule commonModule(IFolder folder) {
        Module module = load(folder.getFile("Module.bsl")); //$NON-NLS-1$
        if (module == null) {
            owners.remove(folder);
            return null;
        }
        CommonModule owner = owners.computeIfAbsent(folder, f -> MdclassFactory.eINSTANCE.createCommonModule());
        owner.setName(folder.getName());
        owner.setModule(module);
        return owner;
    }

    /** The object of a URI (a file's platform URI and the object's fragment), or null. */
    public static EObject resolve(URI uri) {
        IProject project = projectOf(uri);
        Module module = project == null ? null : load(project.getParent().getFile(
            new org.eclipse.core.runtime.Path(uri.trimFragment().toPlatformString(true))));
        return module == null ? null : module.eResource().getEObject(uri.fragment());
    }

    /** The workspace file of a model object's resource, or null. */
    public static IFile fileOf(EObject object) {
        URI uri = object == null ? null : object.eIsProxy() ? ((org.eclipse.emf.ecore.InternalEObject)object).eProxyURI()
            : object.eResource() == null ? null : object.eResource().getURI();
        if (uri == null || !uri.isPlatformResource()) {
            return null;
        }
        return ResourcesPlugin.getWorkspace().getRoot().getFile(new org.eclipse.core.runtime.Path(uri.toPlatformString(true)));
    }

    public static IProject projectOf(URI uri) {
        return uri != null && uri.isPlatformResource() && uri.segmentCount() > 1
            ? ResourcesPlugin.getWorkspace().getRoot().getProject(URI.decode(uri.segment(1))) : null;
    }
}
