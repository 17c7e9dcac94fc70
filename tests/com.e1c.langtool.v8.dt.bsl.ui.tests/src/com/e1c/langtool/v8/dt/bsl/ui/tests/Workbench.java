package com.e1c.langtool.v8.dt.bsl.ui.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.ui.editor.XtextEditor;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionAcceptor.Resolution;
import org.eclipse.xtext.validation.Issue;

import com._1c.g5.v8.dt.bsl.ui.quickfix.BslQuickfixProvider;
import com._1c.g5.v8.dt.bsl.ui.standin.ModelObjects;

/** Test helpers: projects as the stand-in translation core reads them, commands run as the workbench runs them. */
final class Workbench {
    private Workbench() {
    }

    /** A project with its translation settings ("key=value" pairs) and files (path, text, path, text...). */
    static IProject project(String name, String settings, String... files) throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (project.exists()) {
            project.delete(true, null);
        }
        project.create(null);
        project.open(null);
        IEclipsePreferences node = new ProjectScope(project).getNode("com.e1c.langtool");
        for (String pair : settings.split(";")) {
            if (!pair.isEmpty()) {
                node.put(pair.split("=")[0], pair.split("=")[1]);
            }
        }
        node.flush();
        for (int i = 0; i < files.length; i += 2) {
            IFile file = project.getFile(files[i]);
            for (int segment = 1; segment < file.getProjectRelativePath().segmentCount(); segment++) {
                IFolder folder = project.getFolder(file.getProjectRelativePath().uptoSegment(segment));
                if (!folder.exists()) {
                    folder.create(true, true, null);
                }
            }
            file.create(new ByteArrayInputStream(files[i + 1].getBytes(StandardCharsets.UTF_8)), true, null);
        }
        return project;
    }

    static IWorkbenchWindow window() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }

    static IWorkbenchPage page() {
        return window().getActivePage();
    }

    /** Runs a command through the handler service with the given selection. */
    static void execute(String commandId, Map<String, String> parameters, ISelection selection) throws Exception {
        ParameterizedCommand command = ParameterizedCommand.generateCommand(
            window().getService(ICommandService.class).getCommand(commandId), parameters);
        IHandlerService handlers = window().getService(IHandlerService.class);
        IEvaluationContext context = handlers.createContextSnapshot(true);
        context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, selection);
        handlers.executeCommandInContext(command, null, context);
    }

    /** Closes the next dialog that opens, as its close box would; the returned list gets its title. */
    static List<String> closeNextDialog() {
        return answerNextDialog(null);
    }

    /** Presses the button of the next dialog that opens, or closes it when the label is null. */
    static List<String> answerNextDialog(String buttonLabel) {
        return onNextDialog(shell -> {
            if (buttonLabel == null) {
                shell.close();
            } else {
                press(shell, buttonLabel);
            }
        });
    }

    static void press(Shell shell, String buttonLabel) {
        find(shell, Button.class, b -> buttonLabel.equals(b.getText())).notifyListeners(SWT.Selection, new Event());
    }

    /** Drops the dialog handlers that no dialog has reached yet. */
    static void dropDialogHandlers() {
        handlers++;
    }

    private static int handlers;

    /** Hands the next dialog that opens to the action; the returned list gets its title. */
    static List<String> onNextDialog(Consumer<Shell> action) {
        List<String> titles = new ArrayList<>();
        Display display = Display.getCurrent();
        int handler = handlers;
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                if (handler != handlers) {
                    return;
                }
                for (Shell shell : display.getShells()) {
                    if (shell.isVisible() && shell.getData() instanceof Dialog && shell.getShells().length == 0) {
                        titles.add(shell.getText());
                        action.accept(shell);
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
        return titles;
    }

    /** The first control of the type in the tree of the control that passes the test, or null. */
    static <T extends Control> T find(Control control, Class<T> type, Predicate<T> test) {
        if (type.isInstance(control) && test.test(type.cast(control))) {
            return type.cast(control);
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the file in the BSL editor, offers the resolutions of an issue on the first object of the type and
     * applies the one with the label, as the host's quick fix does.
     */
    static XtextEditor fix(IFile file, String code, Class<? extends EObject> type, String label, String... data)
        throws Exception {
        XtextEditor editor = (XtextEditor)IDE.openEditor(page(), file);
        Issue.IssueImpl issue = new Issue.IssueImpl();
        issue.setCode(code);
        issue.setData(data);
        issue.setUriToProblem(EcoreUtil.getURI(EcoreUtil2.getAllContentsOfType(ModelObjects.load(file), type).get(0)));
        List<Resolution> resolutions = BslQuickfixProvider.getResolutions(issue);
        BslQuickfixProvider.apply(resolutions.stream().filter(r -> r.label().equals(label)).findFirst()
            .orElseThrow(() -> new AssertionError(resolutions.stream().map(Resolution::label).toList())),
            editor.getDocument());
        return editor;
    }

    /** Runs the event loop until the condition holds, for ten seconds at most. */
    static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        return waitUntil(condition, 10_000);
    }

    /** Runs the event loop until the condition holds, for the given time at most. */
    static boolean waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            while (Display.getCurrent().readAndDispatch()) {
                // run what is queued
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
