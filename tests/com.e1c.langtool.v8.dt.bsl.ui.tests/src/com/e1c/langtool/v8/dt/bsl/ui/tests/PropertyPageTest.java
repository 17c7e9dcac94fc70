/*
 * Opens the workbench property dialog on the BSL page of a fresh project, changes its controls
 * directly and calls performOk to store them, then reads the stored values back through
 * BslPreferences. Checkboxes are found by the preference key kept in their data, and radio and
 * push buttons by label; the text fields are told apart only by their order. The dialog is kept in
 * a field so the after-each hook closes it whether or not the test reached its own close.
 */
package com.e1c.langtool.v8.dt.bsl.ui.tests;

import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.answerNextDialog;
import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.dialogs.PropertyPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.CollectorProperties;
import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;
import com.e1c.langtool.v8.dt.bsl.translator.VariableDuplicatesResolveLevel;

/** The BSL page of a project's properties. */
public class PropertyPageTest {

    private PreferenceDialog dialog;

    @AfterEach
    public void close() {
        if (dialog != null) {
            dialog.close();
        }
    }

    private PropertyPage open(IProject project) {
        dialog = PreferencesUtil.createPropertyDialogOn(Workbench.window().getShell(), project,
            "com.e1c.langtool.v8.dt.bsl.ui.properties.BslPropertyPage", null, null);
        // Without this, open would block in its own event loop until the dialog closed, and the
        // test could not drive the page.
        dialog.setBlockOnOpen(false);
        dialog.open();
        // The cast relies on the page id passed to the dialog selecting the BSL page.
        return (PropertyPage)dialog.getSelectedPage();
    }

    private static Button button(PropertyPage page, Object keyOrText) {
        // A checkbox matches by the key stored as its data, a radio or push button by its label.
        return find(page.getControl(), Button.class, b -> keyOrText.equals(b.getData()) || keyOrText.equals(b.getText()));
    }

    private static List<Text> texts(PropertyPage page) {
        List<Text> texts = new ArrayList<>();
        // ArrayList.add returns true, so the predicate never matches; find is used only to walk
        // the page's controls, adding each Text to the list in the order it visits them.
        find(page.getControl(), Text.class, t -> !texts.add(t));
        return texts;
    }

    private static void radio(PropertyPage page, String text) {
        // Setting a radio button's selection in code does not clear the others in its group, so
        // all three are set, with only the named one set to true.
        for (String other : List.of("Do not check", "Check dual properties", "Check all properties")) {
            button(page, other).setSelection(other.equals(text));
        }
    }

    @Test
    public void storesOptionsAndShowsThemAgain() throws Exception {
        IProject project = Workbench.project("Options", "");
        PropertyPage page = open(project);
        button(page, "maskImplicitVariables").setSelection(true);
        radio(page, "Check all properties");
        // An empty first field must make performOk fail and store nothing, which the next line
        // checks on the checkbox changed before it.
        texts(page).get(0).setText("");
        assertFalse(page.performOk());
        assertFalse(new BslPreferences().getTranslatorProperties(project).maskImplicitVariables());
        // The first field holds the context lines collected before an NStr and the second those
        // after, as the assertions below show.
        texts(page).get(0).setText("5");
        texts(page).get(1).setText("7");
        assertTrue(page.performOk());
        // Closing the dialog first shows that the values come from the stored preferences, not
        // from the live page.
        dialog.close();

        TranslatorProperties translator = new BslPreferences().getTranslatorProperties(project);
        CollectorProperties collector = new BslPreferences().getCollectorProperties(project);
        assertTrue(translator.maskImplicitVariables());
        assertEquals(VariableDuplicatesResolveLevel.CHECK_ALL_PROPERTIES, translator.getCheckVariableDuplicatesResolveLevel());
        assertEquals(5, collector.collectNstrCodeContextLinesBefore());
        assertEquals(7, collector.collectNstrCodeContextLinesAfter());

        // A newly opened page must show the stored values again.
        page = open(project);
        assertTrue(button(page, "maskImplicitVariables").getSelection());
        assertTrue(button(page, "Check all properties").getSelection());
        assertEquals("5", texts(page).get(0).getText());
    }

    @Test
    public void buildSettingAsksToRebuild() throws Exception {
        IProject project = Workbench.project("Rebuild", "");
        List<Object> cleanBuilds = new ArrayList<>();
        // Listens only to PRE_BUILD events and keeps the source of each one whose build kind is a
        // clean build.
        IResourceChangeListener listener = event -> {
            if (event.getBuildKind() == IncrementalProjectBuilder.CLEAN_BUILD) {
                cleanBuilds.add(event.getSource());
            }
        };
        ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.PRE_BUILD);
        try {
            PropertyPage page = open(project);
            button(page, "computeQueryResult").setSelection(true);
            // Changing this option makes performOk ask; the answer Cancel stores nothing and
            // starts no build.
            List<String> asked = answerNextDialog("Cancel");
            assertFalse(page.performOk());
            assertEquals(List.of("Build settings changed"), asked);
            assertFalse(new BslPreferences().getTranslatorProperties(project).isComputeQueryResult());
            assertTrue(cleanBuilds.isEmpty());

            // Answering to rebuild stores the option and starts exactly one clean build, with the
            // project as its source.
            answerNextDialog("Yes, rebuild");
            assertTrue(page.performOk());
            assertTrue(new BslPreferences().getTranslatorProperties(project).isComputeQueryResult());
            assertEquals(List.of(project), cleanBuilds);
        } finally {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
        }
    }

    @Test
    public void restoreDefaultsResetsTheLevelAndShowsStoredOptions() throws Exception {
        IProject project = Workbench.project("Defaults", "");
        // The stored values differ from what the page is then set to, so restoring can be told
        // apart from keeping the page's state.
        new BslPreferences().getTranslatorProperties(project).setClearCodeComments(true);
        new BslPreferences().getTranslatorProperties(project).setCheckVariableDuplicatesResolveLevel(
            VariableDuplicatesResolveLevel.CHECK_ALL_PROPERTIES);
        PropertyPage page = open(project);
        button(page, "clearCodeComments").setSelection(false);
        radio(page, "Do not check");
        // Setting a selection in code sends no event, so the restore button's Selection listeners
        // are called directly.
        find(dialog.getShell(), Button.class, b -> b.getText().contains("Restore")).notifyListeners(SWT.Selection, new Event());
        // After restoring, the checkbox shows the stored true, while the level goes to Check dual
        // properties rather than the stored Check all properties.
        assertTrue(button(page, "clearCodeComments").getSelection());
        assertTrue(button(page, "Check dual properties").getSelection());
        assertFalse(button(page, "Do not check").getSelection());
    }
}
