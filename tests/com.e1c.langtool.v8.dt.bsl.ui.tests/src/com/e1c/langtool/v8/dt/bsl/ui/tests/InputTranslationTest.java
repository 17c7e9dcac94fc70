/*
 * Runs quick fixes that ask for a translation in a dialog and write it into the project's
 * translation storage, then reads the properties files under .translations to see what was stored.
 * The dialog opens during the fix, so a handler is registered with onNextDialog before fix runs;
 * it fills the first editable text and presses a button. After each test the handlers are dropped
 * and editors closed, so a handler that never fired cannot answer a later test's dialog.
 */
package com.e1c.langtool.v8.dt.bsl.ui.tests;

import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.find;
import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.onNextDialog;
import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.page;
import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.xtext.ui.editor.XtextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;


/** Quick fixes that input a translation into the project's translation storage. */
public class InputTranslationTest {

    private static final String MODULE = "src/Module.bsl";
    /**
     * Module with a function name and a structure key that the quick fixes target; none of the
     * fixes here changes this text.
     */
    private static final String TEXT = "Функция Имя()\n\tВозврат Объект.Реквизит;\nКонецФункции\n"
        + "Процедура П()\n\tДанные = Новый Структура(\"Ключ\");\nКонецПроцедуры\n";
    private static final String TRANSLATING = "translatedProjects=Other;languages=ru,en";
    /**
     * Counter that gives each project a new name, Input0, Input1 and so on, across the tests in
     * this class.
     */
    private static int projects;

    private IFile file;
    private XtextEditor editor;

    @AfterEach
    public void closeEditors() {
        Workbench.dropDialogHandlers();
        page().closeAllEditors(false);
    }

    private void fix(String settings, String code, String label, String... files) throws Exception {
        // With no files given, the project gets only MODULE with TEXT; otherwise files holds path
        // and content pairs, as in the ambiguity test.
        file = Workbench.project("Input" + projects++, settings, files.length == 0 ? new String[] { MODULE, TEXT } : files)
            .getFile(MODULE);
        editor = Workbench.fix(file, code, label);
    }

    private Properties stored(String segment) throws Exception {
        Properties properties = new Properties();
        Path path = file.getProject().getLocation().append(".translations/" + segment + ".properties").toFile().toPath();
        // A storage never written has no file, and this then returns empty properties instead of
        // failing, so tests can assert isEmpty.
        if (Files.exists(path)) {
            try (InputStream in = Files.newInputStream(path)) {
                properties.load(in);
            }
        }
        return properties;
    }

    private static List<String> typeAndPress(String translation, String button) {
        return onNextDialog(shell -> {
            // The only text that is not read-only is the translation input.
            find(shell, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0).setText(translation);
            press(shell, button);
        });
    }

    @Test
    public void methodNameTranslationIsStoredInEditStorage() throws Exception {
        List<String> dialogs = typeAndPress("Name", "OK");
        fix(TRANSLATING, "method-translation", "Input translation in English");
        // The handler records the dialog title, so exactly one dialog with this title was shown.
        assertEquals(List.of("Input translation in English"), dialogs);
        // The fix stores the translation only and leaves the module text as it was.
        assertEquals(TEXT, editor.getDocument().get());
        assertEquals("Name", stored("main").getProperty("en./" + file.getProject().getName()
            + "/src/Module.bsl|@methods.0/NamedElement.name/Имя"));
    }

    @Test
    public void dynamicFeatureAccessWithoutWritableContextStorageChangesNothing() throws Exception {
        List<String> dialogs = typeAndPress("Attribute", "OK");
        // The edit storage is a dictionary and the only context storage is read-only, so the quick
        // fix has no context storage to write to.
        fix(TRANSLATING + ";editStorage=dictionary:words;readStorages=context:old;readOnlyStorages=context:old",
            "dynamic-feature-access-translation", "Input translation in English");
        // Expected to time out: gives a dialog up to 500 to open, and the assertions then require
        // that none opened and no storage file was written.
        Workbench.waitUntil(() -> !dialogs.isEmpty(), 500);
        assertTrue(dialogs.isEmpty());
        assertTrue(stored("words").isEmpty() && stored("old").isEmpty());
    }

    @Test
    public void emptyTranslationShowsValidatorMessageAndDisablesOk() throws Exception {
        // One-element arrays carry results out of the lambda, which may only capture effectively
        // final locals.
        boolean[] okEnabled = { true };
        String[] message = { null };
        onNextDialog(shell -> {
            find(shell, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0).setText("");
            // The read-only text carries the validator message shown for the empty input.
            message[0] = find(shell, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) != 0).getText();
            okEnabled[0] = find(shell, Button.class, b -> "OK".equals(b.getText())).isEnabled();
            // Cancel closes the dialog without storing, so main stays empty.
            press(shell, "Cancel");
        });
        fix(TRANSLATING, "method-translation", "Input translation in English");
        assertEquals("The translation must not be empty", message[0]);
        assertFalse(okEnabled[0]);
        assertTrue(stored("main").isEmpty());
    }

    @Test
    public void stringLiteralKeyTranslationIsStored() throws Exception {
        typeAndPress("Key", "OK");
        fix(TRANSLATING, "structure-key-translation-duplicate", "Input translation of Ключ in English");
        // Key path: second method, first statement, right-hand side, then the literal Ключ and the
        // translation.
        assertNotNull(stored("main").getProperty("en./" + file.getProject().getName()
            + "/src/Module.bsl|@methods.1/@statements.0/@right/Ключ/Key"));
    }

    @Test
    public void contextTranslationResolvesAmbiguity() throws Exception {
        String date = "/NamedElement.name/\\u0414\\u0430\\u0442\\u0430";
        // Read before fix increments the counter, so it names the project fix is about to create;
        // with projects at 3 this gives /Input3/ and the project Input3.
        String key = "./Input" + projects + "/src/Module.bsl|@methods.0/@statements.";
        // OK accepts the dialog as it opens, without typing anything.
        onNextDialog(shell -> press(shell, "OK"));
        // Seeds two different en translations of the same name, for statements 0 and 1, next to a
        // module with three such accesses.
        fix(TRANSLATING, "dynamic-feature-access-translation-ambiguity", "Set context translation \"Date\" in Russian",
            MODULE, "Процедура Д(А, Б, В)\n\tСообщить(А.Дата);\n\tСообщить(Б.Дата);\n\tСообщить(В.Дата);\nКонецПроцедуры\n",
            ".translations/main.properties", "en" + key + "0/@left/@params.0" + date + "=Date\nen" + key
                + "1/@left/@params.0" + date + "=DocumentDate\n");
        // The fix stores a ru context translation for the third access, statement 2.
        assertEquals("Date", stored("main").getProperty("ru" + key + "2/@left/@params.0/NamedElement.name/Дата"));
        // A full build recomputes markers, so the check sees the state after the fix: no problem
        // whose code ends in ambiguity.
        file.getProject().build(IncrementalProjectBuilder.FULL_BUILD, null);
        assertTrue(Stream.of(file.findMarkers("com._1c.g5.v8.dt.bsl.ui.problem", false, IResource.DEPTH_ZERO))
            .noneMatch(m -> m.getAttribute("code", "").endsWith("ambiguity")));
    }
}
