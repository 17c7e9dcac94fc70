// Stand-in translation core: the translation storages of a project, each a properties file in the project's
// .translations folder. The settings are in .settings/com.e1c.langtool.prefs: editStorage (default context:main),
// readStorages and readOnlyStorages, each "context:segment" or "dictionary:segment".
package com._1c.g5.v8.dt.bsl.ui.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.v8.dt.bsl.i18n.cache.BslContentCacheManager;

public class TranslationStorages implements IStorageSettingsManager, ITranslationStorageManager, ITranslationStorageProvider {

    private final BslContentCacheManager cache;

    public TranslationStorages(BslContentCacheManager cache) {
        this.cache = cache;
    }

    private static String setting(IProject project, String key, String defaultValue) {
        return new ProjectScope(project).getNode(TranslationProjects.QUALIFIER).get(key, defaultValue);
    }

    private static List<StorageID> ids(String value) {
        return List.of(value.split(",")).stream().filter(s -> s.contains(":")) //$NON-NLS-1$ //$NON-NLS-2$
            .map(s -> new StorageID(s.split(":")[0].trim(), s.split(":")[1].trim())).toList(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public StorageSettings getSettingsOrDefault(IProject project) {
        StorageID edit = ids(setting(project, "editStorage", "context:main")).get(0); //$NON-NLS-1$ //$NON-NLS-2$
        return () -> () -> edit;
    }

    @Override
    public List<StorageID> getReadStorageIds(IProject project) {
        return ids(setting(project, "readStorages", "")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public Storage getStorage(IProject project, StorageID id) {
        boolean readOnly = ids(setting(project, "readOnlyStorages", "")).contains(id); //$NON-NLS-1$ //$NON-NLS-2$
        return "dictionary".equals(id.provider()) ? new Dictionary(project, id, readOnly) //$NON-NLS-1$
            : new Context(project, id, readOnly);
    }

    @Override
    public ITranslationStorageProvider getStorageProvider(StorageID id) {
        return this;
    }

    @Override
    public String getStorageDescription(IProject project, String segment) {
        return project.getName() + "/.translations/" + segment + ".properties"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** A storage file, written past the workspace (saves hold the rule of the saved file) and then refreshed. */
    public abstract static class FileStorage implements Storage {
        private final IProject project;
        private final StorageID id;
        private final boolean readOnly;

        FileStorage(IProject project, StorageID id, boolean readOnly) {
            this.project = project;
            this.id = id;
            this.readOnly = readOnly;
        }

        private Path path() {
            return project.getLocation().toFile().toPath().resolve(".translations").resolve(id.segment() + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        private Properties load() {
            Properties properties = new Properties();
            if (Files.exists(path())) {
                try (InputStream in = Files.newInputStream(path())) {
                    properties.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return properties;
        }

        @Override
        public boolean isReadOnly() {
            return readOnly;
        }

        public String get(String key, TranslateLanguage language) {
            return load().getProperty(language.getLanguageCode() + "." + key); //$NON-NLS-1$
        }

        /** Where a key is stored: a context storage keeps it in its file's context, a dictionary by its key. */
        String storedKey(ContextTranslationKey key) {
            return getType() == Type.CONTEXT ? key(key) : key.getKey();
        }

        /** The stored keys of a language, with their translations. */
        Map<String, String> entries(TranslateLanguage language) {
            Map<String, String> result = new HashMap<>();
            String prefix = language.getLanguageCode() + "."; //$NON-NLS-1$
            load().forEach((key, value) -> {
                if (key.toString().startsWith(prefix)) {
                    result.put(key.toString().substring(prefix.length()), value.toString());
                }
            });
            return result;
        }

        /** The stored key of a context key: its file's path and its key. */
        public static String key(ContextTranslationKey key) {
            return key.getPath() + "|" + key.getKey(); //$NON-NLS-1$
        }

        protected synchronized void put(String key, TranslateLanguage language, String value, boolean overwrite) {
            Properties properties = load();
            if (overwrite || !properties.containsKey(language.getLanguageCode() + "." + key)) { //$NON-NLS-1$
                properties.setProperty(language.getLanguageCode() + "." + key, value); //$NON-NLS-1$
                try {
                    Files.createDirectories(path().getParent());
                    try (OutputStream out = Files.newOutputStream(path())) {
                        properties.store(out, null);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                new WorkspaceJob("Refresh translations") { //$NON-NLS-1$
                    @Override
                    public IStatus runInWorkspace(IProgressMonitor monitor) throws org.eclipse.core.runtime.CoreException {
                        project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                        return Status.OK_STATUS;
                    }
                }.schedule();
            }
        }
    }

    private final class Context extends FileStorage implements ContextStorage {
        Context(IProject project, StorageID id, boolean readOnly) {
            super(project, id, readOnly);
        }

        @Override
        public Type getType() {
            return Type.CONTEXT;
        }

        @Override
        public void setTranslation(ContextTranslationKey key, TranslateLanguage language, String value, boolean overwrite) {
            put(key(key), language, value, overwrite);
            cache.invalidate(ResourcesPlugin.getWorkspace().getRoot().getFile(new org.eclipse.core.runtime.Path(key.getPath())));
        }
    }

    private static final class Dictionary extends FileStorage implements DictionaryStorage {
        Dictionary(IProject project, StorageID id, boolean readOnly) {
            super(project, id, readOnly);
        }

        @Override
        public Type getType() {
            return Type.DICTIONARY;
        }

        @Override
        public void setTranslation(TranslationKey key, TranslateLanguage language, String value, boolean overwrite) {
            put(key.getKey(), language, value, overwrite);
        }
    }
}
