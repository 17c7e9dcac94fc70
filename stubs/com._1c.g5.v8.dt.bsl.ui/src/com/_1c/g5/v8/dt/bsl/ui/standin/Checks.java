// Stand-in for the translation core's validators of BSL modules: the checks whose issues the plug-in's quick fixes
// resolve, each a rule computed from the parsed module and, for translations, the project's languages and storages.
package com._1c.g5.v8.dt.bsl.ui.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;

import com._1c.g5.v8.dt.bsl.documentation.comment.BslCommentUtils;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslMultiLineCommentDocumentationProvider;
import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Function;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.NewExpression;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.StringLiteralTypeComputer;
import com._1c.g5.wiring.ServiceAccess;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.bsl.validation.NstrCamelCaseWordValidator;

@SuppressWarnings("nls")
public final class Checks {
    private static final EFeatureSettings NAME = BslFeatureSettings.Literals.FEATURE_ACCESS__NAME;

    /** A problem of an object: its issue code, message and data. */
    public record Problem(EObject object, String code, String message, String[] data) {
    }

    private final IFile file;
    private final List<TranslateLanguage> targets;
    private final TranslateLanguage first;
    private final List<TranslationStorages.FileStorage> storages = new ArrayList<>();
    private final ITranslationFeatureKeyProvider keys = ServiceAccess.get(ITranslationFeatureKeyProvider.class);
    private final List<Problem> problems = new ArrayList<>();
    private final Map<TranslateLanguage, List<Map<String, String>>> stored = new HashMap<>();

    private Checks(IFile file) {
        this.file = file;
        IProject project = file.getProject();
        TranslationProjects translation = new TranslationProjects(project);
        List<TranslateLanguage> languages = translation.getModelLanguages();
        targets = translation.isTranslating() && !languages.isEmpty() ? languages.subList(1, languages.size()) : List.of();
        first = languages.isEmpty() ? null : languages.get(0);
        TranslationStorages manager = (TranslationStorages)ServiceAccess.get(ITranslationStorageManager.class);
        Stream.concat(Stream.of(manager.getSettingsOrDefault(project).getEdit().getStorageId()),
            manager.getReadStorageIds(project).stream()).distinct()
            .forEach(id -> storages.add((TranslationStorages.FileStorage)manager.getStorage(project, id)));
    }

    /** The problems of a file's module. */
    public static List<Problem> check(IFile file, Module module) {
        Checks checks = new Checks(file);
        module.eAllContents().forEachRemaining(checks::check);
        return checks.problems;
    }

    private void add(EObject object, String code, String message, Collection<String> data) {
        problems.add(new Problem(object, code, data.isEmpty() ? message : message + ": " + String.join(", ", data),
            data.toArray(String[]::new)));
    }

    private void check(EObject object) {
        if (object instanceof Function function && BslCommentUtils.parseTemplateComment(function, false,
            new BslMultiLineCommentDocumentationProvider()).getReturnSection() == null) {
            add(function, "function-return-types", "The documentation comment of " + function.getName()
                + " has no return section", List.of());
        }
        if (object instanceof Method method) {
            List<String> missing = targets.stream().filter(language -> translation(new ContextTranslationKeyImpl(file,
                keys.getFeatureKey(method, NAME), NAME, method.getName()), language) == null)
                .map(TranslateLanguage::getName).toList();
            if (!missing.isEmpty()) {
                add(method, "method-translation", "The name " + method.getName() + " has no translation in", missing);
            }
        }
        if (object instanceof FeatureAccess access && access.getSource() != null) {
            dynamicFeatureAccess(access);
        }
        if (object instanceof StringLiteral literal) {
            if (NStrs.isNStr(literal)) {
                Set<String> words = new LinkedHashSet<>();
                Matcher matcher = NstrCamelCaseWordValidator.CAMELCASE_PATTERN.matcher(String.join("\n", literal.lines(false)));
                while (matcher.find()) {
                    words.add(matcher.group().replaceAll("^\\.|\\.$", ""));
                }
                if (!words.isEmpty()) {
                    add(literal, "module-nstr-camelcase", "The NStr string holds CamelCase words", words);
                }
            }
            List<String> types = new StringLiteralTypeComputer().getAnnotatedTypes(literal).stream()
                .map(LiteralType::getName).toList();
            if (types.size() > 1) {
                add(literal, "string-literal-types", "The string literal has conflicting type annotations", types);
            }
            if (literal.eContainer() instanceof NewExpression created && created.getParams().indexOf(literal) == 0
                && List.of("structure", "структура").contains(created.getTypeName().toLowerCase())) {
                structureKeys(literal);
            }
        }
    }

    /** The stored translations of a language, one map a storage, each storage file read once for the file checked. */
    private List<Map<String, String>> stored(TranslateLanguage language) {
        return stored.computeIfAbsent(language, key -> storages.stream().map(storage -> storage.entries(key)).toList());
    }

    /** The first stored translation of a key in the project's storages, or null. */
    private String translation(ContextTranslationKey key, TranslateLanguage language) {
        List<Map<String, String>> entries = stored(language);
        for (int i = 0; i < storages.size(); i++) {
            String value = entries.get(i).get(storages.get(i).storedKey(key));
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * B of A.B without a translation of its own: none stored for the name B, or two or more different ones unless the
     * ambiguity fix stored one for the occurrence in the first model language.
     */
    private void dynamicFeatureAccess(FeatureAccess access) {
        ContextTranslationKey key = new ContextTranslationKeyImpl(file, keys.getFeatureKey(access, NAME), NAME,
            access.getName());
        String suffix = "/" + NAME.getName() + "/" + access.getName();
        List<String> missing = new ArrayList<>();
        Set<String> ambiguous = new TreeSet<>();
        for (TranslateLanguage language : targets) {
            if (translation(key, language) != null) {
                continue;
            }
            Set<String> known = new TreeSet<>();
            stored(language).forEach(entries -> entries.forEach((storedKey, value) -> {
                if (storedKey.endsWith(suffix)) {
                    known.add(value);
                }
            }));
            if (known.isEmpty()) {
                missing.add(language.getName());
            } else if (known.size() > 1) {
                ambiguous.addAll(known);
            }
        }
        if (!missing.isEmpty()) {
            add(access, "dynamic-feature-access-translation", "The name " + access.getName() + " has no translation in",
                missing);
        }
        if (!ambiguous.isEmpty() && (first == null || translation(key, first) == null)) {
            add(access, "dynamic-feature-access-translation-ambiguity", "The name " + access.getName()
                + " has different translations", ambiguous);
        }
    }

    /** The keys of a structure whose translation is missing or equals another key's. */
    private void structureKeys(StringLiteral literal) {
        List<String> names = Stream.of(String.join("", literal.lines(false)).split(",")).map(String::trim)
            .filter(name -> !name.isEmpty()).toList();
        FeatureKey base = keys.getKey(literal).skipLast(1);
        List<String> entries = new ArrayList<>();
        for (TranslateLanguage language : targets) {
            Map<String, String> translated = new HashMap<>();
            names.forEach(name -> translated.put(name, translation(new PersistableFeatureValue(
                file.getFullPath().toString(), base.append(name).append("Key"), BslFeatureSettings.Literals.STRING_LITERAL__KEY,
                name, true), language)));
            for (String name : names) {
                String value = translated.get(name);
                if (value == null || names.stream().anyMatch(other -> !other.equals(name) && value.equals(translated.get(other)))) {
                    entries.add(name + ":" + language.getName());
                }
            }
        }
        if (!entries.isEmpty()) {
            add(literal, "structure-key-translation-duplicate", "Structure keys without a translation of their own", entries);
        }
    }
}
