/*
 * Drives real BSL editors in the workbench against the document provider extension and checks
 * three flows. On save, NStr strings in a translating project keep only the default language, and
 * the other languages go to the project's context storage under .translations. On load, the editor
 * text gets stored translations merged back in, while a compare input reads the raw file. A
 * storage change makes open editors reload. Each test creates its own project with
 * Workbench.project and opens editors through open, and the after-each hook closes them unsaved so
 * no editor carries into the next test.
 */
package com.e1c.langtool.v8.dt.bsl.ui.tests;

import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.page;
import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.project;
import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.xtext.ui.editor.XtextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com._1c.g5.v8.dt.bsl.ui.editor.IBslDocumentProviderExtension;
import com._1c.g5.v8.dt.bsl.ui.editor.IBslDocumentProviderExtensionManager;
import com._1c.g5.wiring.ServiceAccess;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider.ContextStorage;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.v8.dt.bsl.i18n.cache.BslContentCacheManager;
import com._1c.g5.v8.dt.bsl.ui.standin.NStrs;

/** NStr cleanup on save, processing on load, reload on cache invalidation. */
public class DocumentProcessingTest {

    /**
     * Path of the module inside each test project, used both to create the file and to look it up.
     */
    private static final String MODULE = "src/Module.bsl";
    /**
     * Module text whose NStr holds both ru and en; it differs from CLEANED only by the en part, so
     * comparing against one or the other shows whether processing ran.
     */
    private static final String BILINGUAL = "Процедура П()\n\tТекст = НСтр(\"ru = 'Здравствуйте'; en = 'Hello'\");\nКонецПроцедуры\n";
    private static final String CLEANED = "Процедура П()\n\tТекст = НСтр(\"ru = 'Здравствуйте'\");\nКонецПроцедуры\n";
    /**
     * Project settings that make the project translating; projects created with an empty string
     * serve as the non-translating case.
     */
    private static final String TRANSLATING = "translatedProjects=Other;languages=ru,en";

    @BeforeEach
    public void linked() throws Exception {
        // Every test depends on the extension the manager returns, so setup waits for it to be
        // non-null and fails with this message if the wait gives up.
        assertTrue(waitUntil(() -> extension() != null), "the writer extension was not linked");
    }

    @AfterEach
    public void closeEditors() {
        // Passing false discards unsaved changes, so a test that failed midway leaves no dirty
        // editor and no save prompt behind.
        page().closeAllEditors(false);
    }

    private static IBslDocumentProviderExtension extension() {
        return ServiceAccess.get(IBslDocumentProviderExtensionManager.class).getProviderExtension();
    }

    private static String contents(IFile file) throws Exception {
        // Reads through the workspace with force true and decodes as UTF-8, so the result can be
        // compared with the string constants.
        try (InputStream in = file.getContents(true)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static XtextEditor open(IFile file) throws Exception {
        // MATCH_NONE makes every call open a new editor even when one is already open on the same
        // file, which the reload test uses to get two editors.
        return (XtextEditor)page().openEditor(new FileEditorInput(file), "com._1c.g5.v8.dt.bsl.Bsl", true,
            IWorkbenchPage.MATCH_NONE);
    }

    private static void save(XtextEditor editor) throws Exception {
        // Inserting a line makes the editor dirty so doSave actually writes; that is why each
        // expected file content starts with the inserted comment line.
        editor.getDocument().replace(0, 0, "// saved\n");
        editor.doSave(null);
    }

    @Test
    public void saveKeepsDefaultLanguageAndStoresTheOthers() throws Exception {
        IFile file = project("Saving", TRANSLATING, MODULE, BILINGUAL).getFile(MODULE);
        save(open(file));
        // The saved file keeps only the ru variant, plus the inserted line.
        assertEquals("// saved\n" + CLEANED, contents(file));
        Properties stored = new Properties();
        // The removed en text is read back from the project's main properties file directly, not
        // through the storage service.
        try (InputStream in = Files.newInputStream(
            file.getProject().getLocation().append(".translations/main.properties").toFile().toPath())) {
            stored.load(in);
        }
        // The key is the language, a dot, the file's workspace path, a bar, then NStr and the
        // default-language text: en plus /Saving/src/Module.bsl plus NStr/Здравствуйте.
        assertEquals("Hello", stored.getProperty("en./Saving/src/Module.bsl|NStr/Здравствуйте"));
    }

    @Test
    public void projectThatIsNotTranslatingIsSavedUnchanged() throws Exception {
        IFile file = project("Plain", "", MODULE, BILINGUAL).getFile(MODULE);
        save(open(file));
        assertEquals("// saved\n" + BILINGUAL, contents(file));
    }

    @Test
    public void saveProcessingTurnedOffSavesUnchanged() throws Exception {
        IEclipsePreferences workspace = InstanceScope.INSTANCE.getNode("com.e1c.langtool");
        // Turns off save processing at workspace level; the finally block removes the key so the
        // default applies again to later tests even if the assertion fails.
        workspace.putBoolean("documentSaveProcessing", false);
        try {
            IFile file = project("Unprocessed", TRANSLATING, MODULE, BILINGUAL).getFile(MODULE);
            save(open(file));
            assertEquals("// saved\n" + BILINGUAL, contents(file));
        } finally {
            workspace.remove("documentSaveProcessing");
        }
    }

    @Test
    public void editorGetsProcessedTextAndCompareGetsRawText() throws Exception {
        IFile file = project("Loading", TRANSLATING, MODULE, CLEANED).getFile(MODULE);
        // Seeds the en translation in storage so the cleaned file on disk has something to merge
        // back in when loaded.
        storage(file).setTranslation(NStrs.key(file, "Здравствуйте"), new TranslateLanguage("en"), "Hello", true);
        // The editor shows the bilingual text although the file holds only the ru part.
        assertEquals(BILINGUAL, open(file).getDocument().get());
        List<String> compared = new ArrayList<>();
        // Calls the same load hook from inside a compare input's prepareInput; the assertion below
        // expects the raw cleaned text there, not the merged one.
        new CompareEditorInput(new CompareConfiguration()) {
            @Override
            protected Object prepareInput(IProgressMonitor monitor) {
                try {
                    compared.add(new String(extension().replaceStreamOnDocumentLoad(file, file.getContents())
                        .readAllBytes(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    // This override declares no checked exceptions, so failures from reading the
                    // file are wrapped to let run report them.
                    throw new IllegalStateException(e);
                }
                return null;
            }
        }.run(null);
        assertEquals(List.of(CLEANED), compared);
    }

    @Test
    public void invalidationTouchesAnOpenFileOnceAndItsEditorsReload() throws Exception {
        IFile file = project("Reload", TRANSLATING, MODULE, CLEANED).getFile(MODULE);
        XtextEditor first = open(file);
        XtextEditor second = open(file);
        // Collects content-change deltas for this file only; changes to other resources are
        // filtered out by findMember.
        List<IResourceDelta> touches = new ArrayList<>();
        IResourceChangeListener listener = event -> {
            IResourceDelta delta = event.getDelta().findMember(file.getFullPath());
            if (delta != null && (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
                touches.add(delta);
            }
        };
        ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);
        try {
            storage(file).setTranslation(NStrs.key(file, "Здравствуйте"), new TranslateLanguage("en"), "Hi", true);
            // Changing a stored translation must reach both editors without a save or reopen.
            assertTrue(waitUntil(() -> first.getDocument().get().contains("en = 'Hi'")
                && second.getDocument().get().contains("en = 'Hi'")));
            // This wait is expected to time out: it gives a second content change up to 500 to
            // arrive, and the assertion then requires that two open editors caused exactly one
            // touch of the file.
            waitUntil(() -> touches.size() > 1, 500);
            assertEquals(1, touches.size());

            // With no editor open, an explicit invalidation must not touch the file again, so the
            // count stays at one.
            page().closeAllEditors(false);
            ServiceAccess.get(BslContentCacheManager.class).invalidate(file);
            waitUntil(() -> touches.size() > 1, 500);
            assertEquals(1, touches.size());
        } finally {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
        }
    }

    private static ContextStorage storage(IFile file) {
        // Looks up the project's context storage with id main, the one the save test reads back
        // from .translations/main.properties.
        return (ContextStorage)ServiceAccess.get(ITranslationStorageManager.class).getStorage(file.getProject(),
            new StorageID("context", "main"));
    }
}
