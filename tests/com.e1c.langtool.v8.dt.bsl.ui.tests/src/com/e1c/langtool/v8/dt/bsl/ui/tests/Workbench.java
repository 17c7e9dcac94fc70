package com.e1c.langtool.v8.dt.bsl.ui.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.xtext.ui.editor.XtextEditor;

/** Test helpers: projects as the stand-in translation core reads them, commands run as the workbench runs them. */
final class Workbench {
    private Workbench() {
    }

    /** A project with its translation settings ("key=value" pairs) and files (path, text, path, text...). */
    static IProject project(String name, String settings, String... files) throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // A project left by an earlier run is deleted with its content, so every test starts from
        // the given files only.
        if (project.exists()) {
            project.delete(true, null);
        }
        IProjectDescription description = project.getWorkspace().newProjectDescription(name);
        ICommand validation = description.newCommand();
        validation.setBuilderName("com._1c.g5.v8.dt.bsl.ui.builder");
        description.setBuildSpec(new ICommand[] { validation });
        project.create(description, null);
        project.open(null);
        IEclipsePreferences node = new ProjectScope(project).getNode("com.e1c.langtool");
        for (String pair : settings.split(";")) {
            // Empty settings, or a trailing ";", give empty pieces, which are skipped.
            if (!pair.isEmpty()) {
                // Each non-empty pair needs an "="; the key is the text before the first one and
                // the value the text up to the next one.
                node.put(pair.split("=")[0], pair.split("=")[1]);
            }
        }
        node.flush();
        // Files come in path-text pairs, so an odd count fails on the missing text.
        for (int i = 0; i < files.length; i += 2) {
            IFile file = project.getFile(files[i]);
            // Parent folders are created from the top down because a file cannot be created under
            // a missing folder; "src/a/M.bsl" creates "src" and then "src/a".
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
        // The snapshot keeps the current workbench state, and only the selection variable is
        // replaced, so the handler sees the given selection.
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
        // The button's label must match exactly; otherwise find returns null and this call fails.
        find(shell, Button.class, b -> buttonLabel.equals(b.getText())).notifyListeners(SWT.Selection, new Event());
    }

    /** Drops the dialog handlers that no dialog has reached yet. */
    static void dropDialogHandlers() {
        // Bumping the count is enough; each pending handler compares it with the value it
        // captured.
        handlers++;
    }

    private static int handlers;

    /** Hands the next dialog that opens to the action; the returned list gets its title. */
    static List<String> onNextDialog(Consumer<Shell> action) {
        List<String> titles = new ArrayList<>();
        // Display.getCurrent() gives a display only on the UI thread, so this must be called from
        // there.
        Display display = Display.getCurrent();
        int handler = handlers;
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                // A timer armed before the last dropDialogHandlers call sees a different count,
                // stops here and never re-arms, so it cannot act on a later test's dialog.
                if (handler != handlers) {
                    return;
                }
                for (Shell shell : display.getShells()) {
                    // Only a visible JFace dialog with no child shells is taken, so when dialogs
                    // are stacked the topmost one gets the action.
                    if (shell.isVisible() && shell.getData() instanceof Dialog && shell.getShells().length == 0) {
                        titles.add(shell.getText());
                        action.accept(shell);
                        return;
                    }
                }
                // Re-arms every 100 ms until a dialog shows up; it only fires while something
                // dispatches events, such as a modal dialog's own loop or waitUntil.
                display.timerExec(100, this);
            }
        });
        // The list stays empty until the dialog is reached, so an empty list after the call means
        // no dialog was handled.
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
     * Builds the file's project, then runs the resolution with the label of the first problem of the code that the
     * build marked on the file, as Quick Fix in the Problems view does; returns the editor it applied to.
     */
    static XtextEditor fix(IFile file, String code, String label) throws Exception {
        // A full build makes sure the markers reflect the current file text.
        file.getProject().build(IncrementalProjectBuilder.FULL_BUILD, null);
        IMarker marker = Stream.of(file.findMarkers("com._1c.g5.v8.dt.bsl.ui.problem", false, IResource.DEPTH_ZERO))
            .filter(m -> code.equals(m.getAttribute("code", ""))).min(Comparator.comparingInt(m -> m.getAttribute(
                IMarker.CHAR_START, 0))).orElseThrow(() -> new AssertionError("no problem " + code));
        IMarkerResolution[] resolutions = IDE.getMarkerHelpRegistry().getResolutions(marker);
        // When no label matches, the error lists the labels that were offered.
        Stream.of(resolutions).filter(r -> r.getLabel().equals(label)).findFirst().orElseThrow(() -> new AssertionError(
            Stream.of(resolutions).map(IMarkerResolution::getLabel).toList())).run(marker);
        // This relies on the resolution leaving its editor active.
        return (XtextEditor)page().getActiveEditor();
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
        // The condition is checked once more after the deadline, so even a time of 0 checks it
        // once.
        return condition.getAsBoolean();
    }
}
