// Stand-in host: registers the BSL language and the host's and translation core's services in the OSGi registry.
package com._1c.g5.v8.dt.bsl.ui.standin;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import com._1c.g5.v8.dt.bsl.ui.editor.IBslDocumentProviderExtension;
import com._1c.g5.v8.dt.bsl.ui.editor.IBslDocumentProviderExtensionManager;
import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupportProvider;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;
import com._1c.g5.v8.dt.lifecycle.IServicesOrchestrator;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com._1c.g5.v8.bm.integration.IBmModel;
import com.e1c.g5.dt.core.api.naming.INamingService;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.ITranslatedProjectManager;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.i18n.cache.BslContentCacheManager;
import com.e1c.langtool.v8.dt.bsl.i18n.loader.IBslLoadingPreprocessor;
import com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager;
import com.e1c.langtool.v8.dt.sync.EmfObjectProvider;
import com.e1c.langtool.v8.dt.translator.V8ObjectID;
import com.e1c.langtool.v8.dt.translator.V8ObjectIdProvider;

public class Activator implements BundleActivator {
    public static final String PLUGIN_ID = "com._1c.g5.v8.dt.bsl.ui"; //$NON-NLS-1$

    private BundleContext context;

    private <T> void register(Class<T> type, T service) {
        context.registerService(type, service, null);
    }

    @Override
    public void start(BundleContext bundleContext) {
        this.context = bundleContext;
        ModelObjects.language();
        importProjects(System.getProperty("bsl.standin.projects")); //$NON-NLS-1$
        register(IResourceLookup.class, new IResourceLookup() {
            @Override
            public IProject getProject(EObject object) {
                org.eclipse.core.resources.IFile file = ModelObjects.fileOf(object);
                return file == null ? null : file.getProject();
            }

            @Override
            public IProject getProject(URI uri) {
                return ModelObjects.projectOf(uri);
            }

            @Override
            public IProject getDtProject(EObject object) {
                return getProject(object);
            }

            @Override
            public org.eclipse.core.resources.IFile getPlatformResource(EObject object) {
                return ModelObjects.fileOf(object);
            }
        });
        register(IProjectFileSystemSupportProvider.class, project -> ModelObjects::fileOf);
        register(IBmModelManager.class, new IBmModelManager() {
            @Override
            public IBmModel getModel(IProject project) {
                return () -> (uri, transaction) -> project.equals(ModelObjects.projectOf(uri)) ? ModelObjects.resolve(uri)
                    : null;
            }

            @Override
            public <T> T executeReadOnlyTask(IProject project, java.util.function.Function<Object, T> task) {
                return task.apply(project);
            }
        });
        register(IServicesOrchestrator.class, new ServicesOrchestrator());
        register(IBslDocumentProviderExtensionManager.class, new IBslDocumentProviderExtensionManager() {
            private volatile IBslDocumentProviderExtension extension;

            @Override
            public void setProviderExtension(IBslDocumentProviderExtension providerExtension) {
                this.extension = providerExtension;
            }

            @Override
            public IBslDocumentProviderExtension getProviderExtension() {
                return extension;
            }
        });
        register(IWorkspaceOrchestrator.class, IProject::isOpen);
        register(IDtProjectManager.class, new IDtProjectManager() {
        });
        register(IV8ProjectManager.class, object -> () -> ScriptVariant.valueOf(new ProjectScope(
            ModelObjects.fileOf(object).getProject()).getNode(TranslationProjects.QUALIFIER).get("scriptVariant", "ENGLISH"))); //$NON-NLS-1$ //$NON-NLS-2$
        register(IQualifiedNameFilePathConverter.class, new IQualifiedNameFilePathConverter() {
        });
        register(INamingService.class, new INamingService() {
        });
        register(BslPreferences.class, new BslPreferences());
        register(V8ObjectIdProvider.class, new V8ObjectIdProvider() {
            @Override
            public V8ObjectID getId(EObject object) {
                org.eclipse.core.resources.IFile file = ModelObjects.fileOf(object);
                return file == null ? null : new V8ObjectID(file.getProjectRelativePath().toString());
            }

            @Override
            public EObject getObjectOrProxy(IProject project, V8ObjectID id) {
                return ModelObjects.load(project.getFile(id.path()));
            }
        });
        register(ITranslatingProjectManager.class, TranslationProjects::new);
        register(ITranslatedProjectManager.class, TranslationProjects::new);
        // the manager is asked for no project: the setting is the workspace's (its com.e1c.langtool.prefs)
        register(IDocumentProcessingSettingsManager.class, () -> InstanceScope.INSTANCE
            .getNode(TranslationProjects.QUALIFIER).getBoolean("documentSaveProcessing", true)); //$NON-NLS-1$
        register(EmfObjectProvider.class, ModelObjects::load);
        BslContentCacheManager cache = new BslContentCacheManager();
        register(BslContentCacheManager.class, cache);
        TranslationStorages storages = new TranslationStorages(cache);
        register(IStorageSettingsManager.class, storages);
        register(ITranslationStorageManager.class, storages);
        register(IBslLoadingPreprocessor.class, new NStrPreprocessor(storages));
        register(ITranslationFeatureKeyProvider.class, new ITranslationFeatureKeyProvider() {
            @Override
            public FeatureKey getKey(EObject object) {
                return new FeatureKey(List.of(object.eResource().getURIFragment(object).replaceFirst("^/+", "").split("/"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }

            @Override
            public FeatureKey getFeatureKey(EObject object, FeatureSettings settings) {
                return getKey(object).append(settings.getName());
            }
        });
        register(ValidatorRegistry.class, settings -> (value, validationContext) -> value == null || value.isBlank()
            ? new Status(IStatus.ERROR, PLUGIN_ID, "The translation must not be empty") //$NON-NLS-1$
            : Status.OK_STATUS);
        new Lifecycle().schedule();
    }

    /** The example's start: each project folder in the given folder is imported and opened, once. */
    private static void importProjects(String folder) {
        if (folder == null) {
            return;
        }
        new WorkspaceJob("Import sample projects") { //$NON-NLS-1$
            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                for (File dir : new File(folder).listFiles(f -> new File(f, ".project").isFile())) { //$NON-NLS-1$
                    IProjectDescription description =
                        workspace.loadProjectDescription(new Path(dir.getAbsolutePath()).append(".project")); //$NON-NLS-1$
                    IProject project = workspace.getRoot().getProject(description.getName());
                    if (!project.exists()) {
                        project.create(description, monitor);
                    }
                    project.open(monitor);
                }
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    @Override
    public void stop(BundleContext bundleContext) {
        this.context = null;
    }
}
