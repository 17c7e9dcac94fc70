/*
 * Checks that a side-by-side editor can come back after a restart in two ways. An input saved to a
 * memento is rebuilt by the element factory it names and opens again. An input holding only
 * proxies opens empty and is replaced by a full editor once both projects open. Each module is
 * loaded as a Module model from a file in its own new project, so the two sides live in separate
 * projects.
 */
package com.e1c.langtool.v8.dt.bsl.ui.tests;

import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.page;
import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.project;
import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.ui.standin.ModelObjects;
import com.e1c.langtool.v8.dt.bsl.ui.sidebysideeditor.CommonConstants;
import com.e1c.langtool.v8.dt.bsl.ui.sidebysideeditor.ISideBySideEditorInput;
import com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor.SideBySideEditor;
import com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor.SideBySideEditorInput;
import com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor.SideBySideEditorProxyInput;

/** The side-by-side editor comes back after a restart. */
public class RestoreEditorTest {

    private static final String MODULE = "src/Module.bsl";

    @AfterEach
    public void closeEditors() {
        page().closeAllEditors(false);
    }

    private static Module module(String projectName, String text) throws Exception {
        // Creates the project with one module file and loads that file as a Module model.
        return ModelObjects.load(project(projectName, "", MODULE, text).getFile(MODULE));
    }

    @Test
    public void savedInputIsRebuiltByTheFactoryAndOpens() throws Exception {
        SideBySideEditorInput input = new SideBySideEditorInput(module("Saved", "Процедура А()\nКонецПроцедуры\n"),
            module("Saved_en", "Procedure A()\nEndProcedure\n"));
        IPersistableElement persistable = input.getPersistable();
        // The root type name is arbitrary here; only the state the persistable writes is read
        // back.
        XMLMemento memento = XMLMemento.createWriteRoot("input");
        persistable.saveState(memento);

        // The factory is looked up by the id the persistable reports, and it must build an input
        // equal to the saved one.
        Object restored = PlatformUI.getWorkbench().getElementFactory(persistable.getFactoryId()).createElement(memento);
        assertEquals(input, restored);
        assertInstanceOf(SideBySideEditor.class,
            page().openEditor((ISideBySideEditorInput)restored, CommonConstants.EDITOR_ID_SIDE_BY_SIDE));
    }

    @Test
    public void proxyInputReopensWhenTheProjectsStart() throws Exception {
        Module left = module("Proxied", "Процедура А()\nКонецПроцедуры\n");
        Module right = module("Proxied_en", "Procedure A()\nEndProcedure\n");
        // An input of unresolved proxies that carry only the modules' URIs.
        SideBySideEditor empty = (SideBySideEditor)page().openEditor(
            new SideBySideEditorProxyInput(proxy(left), proxy(right)), CommonConstants.EDITOR_ID_SIDE_BY_SIDE);
        // With nothing resolved, no left editor is created.
        assertNull(empty.getLeftEditor());

        for (Module module : new Module[] { left, right }) {
            IProject project = ModelObjects.fileOf(module).getProject();
            // Closing and reopening each project is what the proxy input must react to by
            // reopening with the real modules.
            project.close(null);
            project.open(null);
        }
        // The reopened editor is a new instance, so the wait requires a side-by-side editor that
        // is active and is not the empty one.
        assertTrue(waitUntil(() -> page().getActiveEditor() instanceof SideBySideEditor editor && editor != empty));
        ISideBySideEditorInput reopened = (ISideBySideEditorInput)page().getActiveEditor().getEditorInput();
        // Compared by URI, since the reopened objects are loaded again and need not be the same
        // instances.
        assertEquals(EcoreUtil.getURI(left), EcoreUtil.getURI(reopened.getLeftObject()));
        assertEquals(EcoreUtil.getURI(right), EcoreUtil.getURI(reopened.getRightObject()));
    }

    private static EObject proxy(EObject object) {
        // A plain EObject given the module's URI as its proxy URI, so it refers to the module
        // without holding it.
        EObject proxy = EcoreFactory.eINSTANCE.createEObject();
        ((InternalEObject)proxy).eSetProxyURI(EcoreUtil.getURI(object));
        return proxy;
    }
}
