// Stand-in translation core: which projects translate into which, read from each project's
// .settings/com.e1c.langtool.prefs (translatedProjects=B,C on the translating project, sourceProject=A on
// a translated one, languages=ru,en with the default language first).
package com._1c.g5.v8.dt.bsl.ui.standin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

import com.e1c.langtool.platform.ITranslateProject;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.platform.ITranslatedV8Project;

public class TranslationProjects implements ITranslatingProject, ITranslatedV8Project {
    public static final String QUALIFIER = "com.e1c.langtool"; //$NON-NLS-1$

    private final IProject project;

    public TranslationProjects(IProject project) {
        this.project = project;
    }

    private IEclipsePreferences node() {
        return new ProjectScope(project).getNode(QUALIFIER);
    }

    private List<String> list(String key) {
        String value = project.isOpen() ? node().get(key, "") : ""; //$NON-NLS-1$
        List<String> result = new ArrayList<>();
        for (String item : value.split(",")) { //$NON-NLS-1$
            if (!item.isBlank()) {
                result.add(item.trim());
            }
        }
        return result;
    }

    private static IProject named(String name) {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    }

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public boolean isTranslating() {
        return !list("translatedProjects").isEmpty(); //$NON-NLS-1$
    }

    @Override
    public List<ITranslateProject> getTranslatedProjects() {
        return list("translatedProjects").stream().map(n -> (ITranslateProject)new TranslationProjects(named(n))).toList(); //$NON-NLS-1$
    }

    @Override
    public boolean isTranslated() {
        return !list("sourceProject").isEmpty(); //$NON-NLS-1$
    }

    @Override
    public ITranslateProject getSourceProject() {
        return isTranslated() ? new TranslationProjects(named(list("sourceProject").get(0))) : null; //$NON-NLS-1$
    }

    @Override
    public List<TranslateLanguage> getModelLanguages() {
        return list("languages").stream().map(TranslateLanguage::new).toList(); //$NON-NLS-1$
    }

    @Override
    public TranslateLanguage getDefaultLanguage() {
        List<TranslateLanguage> languages = getModelLanguages();
        return languages.isEmpty() ? null : languages.get(0);
    }

    @Override
    public List<TranslateLanguage> getInterfaceLanguages() {
        return getModelLanguages();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TranslationProjects other && other.project.equals(project);
    }

    @Override
    public int hashCode() {
        return project.hashCode();
    }
}
