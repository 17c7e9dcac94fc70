/*
 * UI tests of the commands that open a BSL module and its translation side by side. Each test
 * builds its projects with the Workbench helpers: a source project with a Russian module and, in
 * most tests, a linked project holding the English one. It then runs a command on a selection and
 * checks the editor that becomes active, its two documents, its title or dirty state, or the
 * dialog shown instead. All editors are closed after each test, so tests that open nothing can
 * assert that no editor is active. The last test calls the document mapper directly on two
 * in-memory documents.
 */
package com.e1c.langtool.v8.dt.bsl.ui.tests;

import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.closeNextDialog;
import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.execute;
import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.page;
import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.project;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.xtext.ui.editor.XtextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com._1c.g5.v8.dt.bsl.ui.standin.ModelObjects;
import com._1c.g5.v8.dt.metadata.mdclass.CommonModule;
import com._1c.g5.v8.dt.metadata.mdclass.MdclassFactory;
import com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor.BslDocumentMapper;
import com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor.SideBySideEditor;

/** Compare a module with its translation side by side. */
public class CompareTranslationTest {

    /**
     * The file command is run on a selected BSL file; the module command is run on a selected
     * model object that owns a module.
     */
    private static final String FILE_COMMAND = "com.e1c.langtool.v8.dt.internal.bsl.ui.commands.CompareBslFileTranslation";
    private static final String MODULE_COMMAND = "com.e1c.langtool.v8.dt.internal.bsl.ui.commands.CompareBslModuleTranslation";
    private static final String MODULE = "src/Greetings/Module.bsl";
    private static final String SOURCE = "Функция Приветствие(Имя) Экспорт\n\tВозврат Имя;\nКонецФункции\n";
    private static final String TRANSLATION = "// Greeting\n\nFunction Greeting(Name) Export\n\tReturn Name;\nEndFunction\n";

    @AfterEach
    public void closeEditors() {
        // Passing false closes editors without saving, so no editor stays active for the next
        // test.
        page().closeAllEditors(false);
    }

    private static IFile translatingPair(String name, String translatedFiles) throws Exception {
        // The settings link the pair both ways: the translated project names its source, and the
        // source lists it among its translated projects. Any non-empty translatedFiles, such as
        // "with", gives the translated project the English module. The empty string leaves it
        // without a counterpart.
        project(name + "_en", "sourceProject=" + name + ";languages=en", translatedFiles.isEmpty()
            ? new String[0] : new String[] { MODULE, TRANSLATION });
        return project(name, "translatedProjects=" + name + "_en;languages=ru,en;scriptVariant=RUSSIAN", MODULE, SOURCE)
            .getFile(MODULE);
    }

    private static SideBySideEditor activeSideBySide() {
        // Fails the test unless the active editor is a SideBySideEditor, and returns it cast.
        return assertInstanceOf(SideBySideEditor.class, page().getActiveEditor());
    }

    private static String text(Object editor) {
        // Both sides are cast to XtextEditor to reach the text of their BSL documents.
        return ((XtextEditor)editor).getDocument().get();
    }

    @Test
    public void fileOpensBothModulesSideBySide() throws Exception {
        IFile file = translatingPair("Both", "with");
        execute(FILE_COMMAND, null, new StructuredSelection(file));
        SideBySideEditor editor = activeSideBySide();
        assertEquals(SOURCE, text(editor.getLeftEditor()));
        assertEquals(TRANSLATION, text(editor.getRightEditor()));
        // The predicate accepts any Form, so whichever Form find meets in the editor's shell is
        // taken.
        Form form = Workbench.find(editor.getEditorSite().getShell(), Form.class, f -> true);
        // The title puts the left file name, two spaces, an arrow and the right file name in that
        // order.
        assertEquals("Module.bsl  \u2192 Module.bsl", form.getText());
    }

    @Test
    public void missingCounterpartOpensTranslatedPreview() throws Exception {
        IFile file = translatingPair("Preview", "");
        execute(FILE_COMMAND, null, new StructuredSelection(file));
        SideBySideEditor editor = activeSideBySide();
        // Only the keywords change in the expected preview. The translated project has no module
        // to take names from, so Приветствие and Имя stay as in SOURCE.
        assertEquals("Function Приветствие(Имя) Export\n\tReturn Имя;\nEndFunction\n", text(editor.getRightEditor()));
        // The generated preview on the right is read-only.
        assertFalse(((XtextEditor)editor.getRightEditor()).isEditable());
    }

    @Test
    public void noLinkedProjectShowsErrorAndOpensNothing() throws Exception {
        IFile file = project("Alone", "", MODULE, SOURCE).getFile(MODULE);
        // The list is obtained before execute and checked after it, so it has to be filled while
        // the command shows its dialog.
        List<String> dialogs = closeNextDialog();
        execute(FILE_COMMAND, null, new StructuredSelection(file));
        assertEquals(List.of("No linked projects"), dialogs);
        assertNull(page().getActiveEditor());
    }

    @Test
    public void severalLinkedProjectsAskAndCancelOpensNothing() throws Exception {
        // Both translated projects hold the module, so the question is asked only because the
        // source names two of them.
        project("Many_en", "sourceProject=Many", MODULE, TRANSLATION);
        project("Many_fr", "sourceProject=Many", MODULE, TRANSLATION);
        IProject many = project("Many", "translatedProjects=Many_en,Many_fr;languages=ru,en,fr", MODULE, SOURCE);
        List<String> dialogs = closeNextDialog();
        execute(FILE_COMMAND, null, new StructuredSelection(many.getFile(MODULE)));
        assertEquals(List.of("Select the project to compare with"), dialogs);
        // The selection dialog was closed without a choice, which counts as cancelling, so no
        // editor opens.
        assertNull(page().getActiveEditor());
    }

    @Test
    public void moduleOfModelObjectOpensSideBySide() throws Exception {
        IFile file = translatingPair("Owner", "with");
        CommonModule owner = MdclassFactory.eINSTANCE.createCommonModule();
        // The owner holds the module loaded from the source file, and the featureName parameter
        // names the owner's feature that holds it.
        owner.setModule(ModelObjects.load(file));
        execute(MODULE_COMMAND, Map.of(MODULE_COMMAND + ".featureName", "Module"), new StructuredSelection(owner));
        assertEquals(TRANSLATION, text(activeSideBySide().getRightEditor()));
    }

    @Test
    public void saveAndDirtyStateFollowTheLeftEditor() throws Exception {
        IFile file = translatingPair("Dirty", "with");
        execute(FILE_COMMAND, null, new StructuredSelection(file));
        SideBySideEditor editor = activeSideBySide();
        ((XtextEditor)editor.getRightEditor()).getDocument().replace(0, 0, "// right\n");
        // The change on the right must leave the editor clean; only the left change below may make
        // it dirty.
        assertFalse(editor.isDirty());
        ((XtextEditor)editor.getLeftEditor()).getDocument().replace(0, 0, "// left\n");
        assertTrue(editor.isDirty());
        // doSave runs without a progress monitor. Afterwards the left text must be on disk, read
        // back here as UTF-8.
        editor.doSave(null);
        assertFalse(editor.isDirty());
        assertTrue(new String(file.getContents().readAllBytes(), "UTF-8").startsWith("// left\n"));
    }

    @Test
    public void scrollingMapsMethodsAtDifferentLines() {
        IDocument left = new Document("Процедура А()\nКонецПроцедуры\nФункция Б()\n\tВозврат 1;\nКонецФункции\n");
        IDocument right = new Document("// A\n// more\n\nProcedure A()\nEndProcedure\n\n\n\nFunction B()\n\tReturn 1;\nEndFunction\n");
        BslDocumentMapper mapper = new BslDocumentMapper();
        mapper.updateMapping(left, right, null);
        assertEquals(8, mapper.getMatchingTopLine(true, 2, 1));
        assertEquals(2, mapper.getMatchingTopLine(false, 8, 1));
    }
}
