// Stand-in for the translation core's provider of a translated project's translations: keywords of the translated
// project's script, and the names its modules give to what the source project's modules of the same path declare.
package com.e1c.langtool.v8.dt.translator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.emf.ecore.EObject;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.ui.standin.ModelObjects;
import com._1c.g5.v8.dt.bsl.ui.standin.TranslationProjects;
import com._1c.g5.v8.dt.mcore.NamedElement;
import com.e1c.langtool.v8.dt.platform.ITranslatedV8Project;

public final class ProjectTranslationProvider implements IProjectTranslationProvider {

    private static final String[][] KEYWORDS = { { "Процедура", "Procedure" }, { "КонецПроцедуры", "EndProcedure" },
        { "Функция", "Function" }, { "КонецФункции", "EndFunction" }, { "Экспорт", "Export" },
        { "Возврат", "Return" }, { "Попытка", "Try" }, { "Исключение", "Except" }, { "КонецПопытки", "EndTry" },
        { "#Область", "#Region" }, { "#КонецОбласти", "#EndRegion" }, { "НСтр", "NStr" },
        { "Новый", "New" } };

    private final Map<String, String> words = new HashMap<>();

    private ProjectTranslationProvider() {
    }

    public static IProjectTranslationProvider create(ITranslatedV8Project project) {
        ProjectTranslationProvider provider = new ProjectTranslationProvider();
        IProject target = project.getProject();
        IEclipsePreferences settings = new ProjectScope(target).getNode(TranslationProjects.QUALIFIER);
        boolean toEnglish = !"RUSSIAN".equals(settings.get("scriptVariant", "ENGLISH")); //$NON-NLS-1$ //$NON-NLS-2$
        for (String[] keyword : KEYWORDS) {
            provider.words.put((toEnglish ? keyword[0] : keyword[1]).toLowerCase(), toEnglish ? keyword[1] : keyword[0]);
        }
        IProject source = project.getSourceProject().getProject();
        try {
            target.accept(resource -> {
                if (resource instanceof IFile file && "bsl".equals(file.getFileExtension())) { //$NON-NLS-1$
                    provider.addNames(ModelObjects.load(source.getFile(file.getProjectRelativePath())),
                        ModelObjects.load(file));
                }
                return true;
            }, IResource.DEPTH_INFINITE, false);
        } catch (CoreException e) {
            throw new IllegalStateException(e);
        }
        return provider;
    }

    /** Pairs the named elements of two modules in their order while their kinds agree. */
    private void addNames(Module source, Module target) {
        if (source == null || target == null) {
            return;
        }
        List<EObject> from = named(source);
        List<EObject> to = named(target);
        for (int i = 0; i < Math.min(from.size(), to.size()) && from.get(i).eClass() == to.get(i).eClass(); i++) {
            words.putIfAbsent(((NamedElement)from.get(i)).getName().toLowerCase(), ((NamedElement)to.get(i)).getName());
        }
    }

    private static List<EObject> named(Module module) {
        return org.eclipse.xtext.EcoreUtil2.eAllContentsAsList(module).stream().filter(NamedElement.class::isInstance)
            .toList();
    }

    @Override
    public String translate(String word) {
        return words.getOrDefault(word.toLowerCase(), word);
    }

    @Override
    public void dispose() {
        words.clear();
    }
}
