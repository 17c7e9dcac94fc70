/*
 * Opens a side-by-side editor that compares a BSL module with its counterpart in a linked
 * translation project. execute calls doPreprocessEvent once, then gathers items from the current
 * selection: each element of a structured selection, or the root Module of an active Xtext editor
 * on a .bsl file. It passes each item to the subclass's doProcessItem. Subclasses call
 * openSideBySideEditor, which resolves the object's id, chooses one linked project, builds an
 * editor input through createEditorInput, opens the editor and moves the selection in the pane for
 * the current project. If the counterpart module cannot be found in a translated target, the right
 * pane is a read-only preview whose text is translated on demand.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.commands;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.common.ui.part.EObjectEditorInput;
import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupportProvider;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.lcore.ui.editor.PathXtextReadonlyEditorInput;
import com._1c.g5.v8.dt.ui.editor.IGotoSelection;
import com.e1c.g5.dt.core.api.naming.INamingService;
import com.e1c.g5.dt.core.api.platform.BmOperationContext;
import com.e1c.langtool.platform.ITranslateProject;
import com.e1c.langtool.platform.ITranslatedProjectManager;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.v8.dt.bsl.ModuleCachedLoader;
import com.e1c.langtool.v8.dt.bsl.translator.ModuleTextEditor;
import com.e1c.langtool.v8.dt.bsl.ui.sidebysideeditor.CommonConstants;
import com.e1c.langtool.v8.dt.extension.ITranslatedExtensionProject;
import com.e1c.langtool.v8.dt.extension.translator.ExtensionProjectTranslationProvider;
import com.e1c.langtool.v8.dt.external.ITranslatedExternalObjectProject;
import com.e1c.langtool.v8.dt.external.translator.ExternalProjectTranslationProvider;
import com.e1c.langtool.v8.dt.internal.bsl.ui.BslPlugin;
import com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor.Messages;
import com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor.SideBySideEditor;
import com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor.SideBySideEditorInput;
import com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor.SideBySideEditorInputExtension;
import com.e1c.langtool.v8.dt.platform.ITranslatedV8Project;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.translator.ProjectTranslationProvider;
import com.e1c.langtool.v8.dt.translator.V8ObjectID;
import com.e1c.langtool.v8.dt.translator.V8ObjectIdProvider;
import com.google.inject.Inject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.XtextEditor;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.util.LazyStringInputStream;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;

public abstract class CompareBslTranslationAbstractHandler
    extends AbstractHandler
{

    @Inject
    private V8ObjectIdProvider objectIdProvider;

    @Inject
    private IResourceLookup resourceLookup;

    @Inject
    private ITranslatingProjectManager translatingProjectManager;

    @Inject
    private ITranslatedProjectManager translatedProjectManager;

    /**
     * Protected, unlike the other injected fields, so subclasses can use it to map between
     * qualified names and file paths.
     */
    @Inject
    protected IQualifiedNameFilePathConverter qualifiedNameFilePathConverter;

    @Inject
    private IProjectFileSystemSupportProvider projectFileSystemSupportProvider;

    @Inject
    private IBmModelManager bmModelManager;

    @Inject
    private INamingService namingService;

    @Inject
    private ModuleCachedLoader moduleCachedLoader;

    /**
     * Always returns null. Selections that are neither structured nor text selections still
     * trigger doPreprocessEvent but process no item.
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        final var workbenchWindow = HandlerUtil.getActiveWorkbenchWindow(event);

        var selection = HandlerUtil.getCurrentSelection(event);

        doPreprocessEvent(event);

        if (selection instanceof IStructuredSelection)
        {
            var structuredSelection = (IStructuredSelection)selection;

            var iterator = structuredSelection.iterator();

            while (iterator.hasNext())
            {
                Object item = iterator.next();

                doProcessItem(workbenchWindow, item);
            }
        }
        else if (selection instanceof ITextSelection)
        {
            // For a text selection only the editor's module is processed, not the selected text.
            // Nothing happens unless the active editor is an Xtext editor on a .bsl resource with
            // a non-empty document model.
            var activeEditor = HandlerUtil.getActiveEditor(event);

            if (activeEditor != null)
            {
                var module = getEditorBslModule(activeEditor);

                if (module != null)
                    doProcessItem(workbenchWindow, module);
            }
        }

        return null;
    }

    /**
     * Called once per execution, before any doProcessItem call, so subclasses can read event state
     * such as parameters.
     */
    protected abstract void doPreprocessEvent(ExecutionEvent event);

    /**
     * Receives either an element of a structured selection, of any type, or a Module taken from
     * the active editor.
     */
    protected abstract void doProcessItem(IWorkbenchWindow workbenchWindow, Object item);

    /**
     * The selection argument may be null. In that case the editor is opened without moving the
     * caret or selection.
     */
    protected void openSideBySideEditor(IWorkbenchWindow workbenchWindow, EObject object, ISelection selection)
    {
        // The id is what createEditorInput uses to find the same object in the counterpart
        // project. Without an id the method only logs and opens nothing.
        final var selectedModuleId = objectIdProvider.getId(object);

        if (selectedModuleId == null)
        {
            BslPlugin.logError("Failed to determine object id for object " + object);
            return;
        }

        final var project = resourceLookup.getProject(object);

        // A set, so a project reached both as a translated target and as a source is offered only
        // once. The current project can be both translating and translated, so both branches may
        // add entries.
        Set<ITranslateProject> linkedProjects = new HashSet<>();

        var translatingProject = translatingProjectManager.getProject(project);

        if (translatingProject != null && translatingProject.isTranslating())
            linkedProjects.addAll(translatingProject.getTranslatedProjects());

        var translatedProject = translatedProjectManager.getProject(project);

        if (translatedProject != null && translatedProject.isTranslated())
            linkedProjects.add(translatedProject.getSourceProject());

        ITranslateProject counterpartProject = null;

        // With no linked project, an error dialog names the current project and counterpartProject
        // stays null, so no editor opens.
        if (linkedProjects.isEmpty())
        {
            MessageDialog.openError(workbenchWindow.getShell(),
                                    Messages.SideBySideEditor_NoLinkedProjectsFound_Title,
                                    MessageFormat.format(Messages.SideBySideEditor_NoLinkedProjectsFound_Message,
                                                         project.getName()));
        }
        else if (linkedProjects.size() == 1)
            counterpartProject = linkedProjects.iterator().next();
        else
            counterpartProject = selectProject(workbenchWindow.getShell(), linkedProjects);

        if (counterpartProject != null)
        {
            var input = createEditorInput(translatingProject, object, selectedModuleId, counterpartProject);

            if (input != null)
            {
                try
                {
                    // When the current project is the translating (source) side, it becomes the
                    // master and its object sits in the left pane. Otherwise it is the slave in
                    // the right pane. This matches the ordering chosen in createEditorInput.
                    boolean isCurrentLeft = translatingProject != null && translatingProject.isTranslating();

                    // MATCH_INPUT | MATCH_ID activates an already open editor with this id and an
                    // equal input instead of opening a second one.
                    var part = workbenchWindow.getActivePage()
                        .openEditor(input,
                                    CommonConstants.EDITOR_ID_SIDE_BY_SIDE,
                                    true,
                                    IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);
                    if (part instanceof SideBySideEditor && selection != null)
                    {
                        var editor = (SideBySideEditor)part;

                        var current = isCurrentLeft ? editor.getLeftEditor() : editor.getRightEditor();

                        // gotoSelection is preferred. Plain text editors fall back to setting the
                        // selection through their selection provider. Other pane types get no
                        // navigation.
                        if (current instanceof IGotoSelection)
                            ((IGotoSelection)current).gotoSelection(selection);
                        else if (current instanceof AbstractTextEditor)
                            ((AbstractTextEditor)current).getSelectionProvider().setSelection(selection);
                    }
                }
                catch (PartInitException e)
                {
                    // A failure to open the editor is only logged; the user sees no dialog.
                    BslPlugin.logError(e);
                }
            }
        }
    }

    /**
     * Has three outcomes: a SideBySideEditorInput pairing two model objects, a
     * SideBySideEditorInputExtension with a live translated preview, or null when no counterpart
     * can be shown.
     */
    private IEditorInput createEditorInput(ITranslatingProject translatingProject,
                                           EObject object,
                                           final V8ObjectID selectedModuleId,
                                           final ITranslateProject counterpartProject)
    {
        EObject counterpartObject = null;

        // The counterpart is looked up only in an accessible project. A closed or missing project
        // leaves counterpartObject null, which can lead to the preview branch.
        if (counterpartProject.getProject() != null && counterpartProject.getProject().isAccessible())
        {
            counterpartObject = objectIdProvider.getObjectOrProxy(counterpartProject.getProject(), selectedModuleId);
        }

        // The preview fallback applies only when the current project is translating and the chosen
        // counterpart is a translated V8 project. It covers a target that lacks the module or
        // cannot be opened.
        if (counterpartObject == null && translatingProject != null && translatingProject.isTranslating()
            && counterpartProject instanceof ITranslatedV8Project)
        {
            var uri = EcoreUtil.getURI(object);

            // For example, platform:/resource/P/src/CommonModules/M/Module.bsl#/0 loses its
            // fragment and last segment, giving .../M. Then Module_translated.bsl is appended,
            // giving .../M/Module_translated.bsl. This path only names the preview storage.
            final var newUri = uri.trimFragment()
                .trimSegments(1)
                .appendSegment(uri.trimFileExtension().segment(uri.segmentCount() - 1) + "_translated") //$NON-NLS-1$
                .appendFileExtension(uri.fileExtension());

            // The left pane shows the source module, preferably through its workspace file.
            IEditorInput left = getBslEditorInput(object);

            // Read-only preview whose contents are the module text translated on the fly
            IStorage storage = new IStorage()
            {
                // Both fields are filled lazily. in holds the translated text after the first
                // getContents call, and fullPath is computed on first request.
                private LazyStringInputStream in;
                private IPath fullPath;

                @Override
                public <T> T getAdapter(Class<T> adapter)
                {
                    // The storage offers no adapters, so callers that adapt it, for example to
                    // IResource, get null.
                    return null;
                }

                @Override
                public boolean isReadOnly()
                {
                    return true;
                }

                @Override
                public String getName()
                {
                    // The preview title includes the counterpart project's name.
                    return MessageFormat.format(Messages.CompareBslTranslationAbstractHandler__N__Translated_preview,
                                                counterpartProject.getProject().getName());
                }

                @Override
                public IPath getFullPath()
                {
                    if (fullPath == null)
                    {
                        // Converts the synthetic platform URI into a workspace-style path,
                        // decoding escaped characters.
                        fullPath = new Path(newUri.toPlatformString(true));
                    }

                    return fullPath;
                }

                @Override
                public InputStream getContents() throws CoreException
                {
                    // The translated text is computed once and cached; each call gets a new stream
                    // over it.
                    if (in == null)
                        in = createInputStream();

                    // Each caller gets a new stream because a stream can be read only once. The
                    // translation itself runs only on the first call.
                    return new LazyStringInputStream(in.getString(), StandardCharsets.UTF_8);
                }

                // Loads the module through the cached loader, finds its project and runs the
                // translation in a read-only model task on that project. The result is the whole
                // module text rewritten by ModuleTextEditor.
                private LazyStringInputStream createInputStream()
                {
                    var file = resourceLookup.getPlatformResource(object);

                    var module = moduleCachedLoader.getModule(file, CancelIndicator.NullImpl);

                    var project = resourceLookup.getDtProject(module);

                    // The lambda's return value, the processed text, is the task result, hence the
                    // cast to String.
                    String translated = (String)bmModelManager.executeReadOnlyTask(project, tx -> {

                        IProjectTranslationProvider translationProvider;

                        // Extension and external-object targets get their own providers, and any
                        // other target gets the general one. The casts rely on the earlier check
                        // that the counterpart is an ITranslatedV8Project.
                        if (counterpartProject instanceof ITranslatedExtensionProject)
                            translationProvider = ExtensionProjectTranslationProvider
                                .create((ITranslatedV8Project)counterpartProject);
                        else if (counterpartProject instanceof ITranslatedExternalObjectProject)
                            translationProvider = ExternalProjectTranslationProvider
                                .create((ITranslatedV8Project)counterpartProject);
                        else
                            translationProvider = ProjectTranslationProvider
                                .create((ITranslatedV8Project)counterpartProject);

                        // Binds naming and model access to the current read-only transaction tx,
                        // so the text editor reads the model inside this task.
                        var context = new BmOperationContext(namingService, bmModelManager, tx);

                        var textEditor = new ModuleTextEditor(module, translationProvider, context);

                        textEditor.process(new NullProgressMonitor());

                        var processed = textEditor.getProcessedText();

                        // The provider is disposed after the processed text has been taken, before
                        // the task returns.
                        translationProvider.dispose();

                        return processed;
                    });

                    return new LazyStringInputStream(translated, StandardCharsets.UTF_8);
                }
            };

            // The read-only Xtext input over the storage, so the preview opens in a read-only
            // editor.
            IEditorInput right = new PathXtextReadonlyEditorInput(storage);

            return new SideBySideEditorInputExtension(left, right);
        }

        // Without a counterpart object and outside the preview case, openSideBySideEditor opens
        // nothing.
        if (counterpartObject == null)
            return null;

        EObject masterObject, slaveObject;

        // The translating side is always the master: the selected object when the current project
        // translates, otherwise the counterpart found in the source project.
        if (translatingProject != null && translatingProject.isTranslating())
        {
            masterObject = object;
            slaveObject = counterpartObject;
        }
        else
        {
            masterObject = counterpartObject;
            slaveObject = object;
        }

        return new SideBySideEditorInput(masterObject, slaveObject);
    }

    /**
     * Prefers a FileEditorInput on the project's file for the object. If the project or file
     * cannot be resolved, it falls back to an input wrapping the object itself.
     */
    private IEditorInput getBslEditorInput(EObject object)
    {
        var project = resourceLookup.getProject(object);

        if (project != null)
        {
            var projectFileSystemSupport = projectFileSystemSupportProvider.getProjectFileSystemSupport(project);

            var file = projectFileSystemSupport.getFile(object);

            if (file != null)
                return new FileEditorInput(file);
        }

        return new EObjectEditorInput(object, null);
    }

    /**
     * Shows a single-choice list labelled by project names and returns the chosen project, or null
     * if the dialog is cancelled.
     */
    private static ITranslateProject selectProject(Shell shell, Set<ITranslateProject> projects)
    {
        var dialog = new ElementListSelectionDialog(shell, new LabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                if (element instanceof ITranslateProject)
                    return ((ITranslateProject)element).getProject().getName();
                // Elements are always ITranslateProject, so this empty label applies only to
                // unexpected element types.
                return ""; //$NON-NLS-1$
            }
        });
        dialog.setElements(projects.toArray());
        dialog.setTitle(Messages.SideBySideEditor_ProjectSelectionDialog_Title);
        dialog.setMultipleSelection(false);

        if (dialog.open() == Window.OK)
            return (ITranslateProject)dialog.getFirstResult();
        else
            return null;
    }

    /**
     * Accepts the part itself or its XtextEditor adapter. It returns the editor only when the
     * editor input adapts to a workspace resource with a bsl extension; the check ignores case, so
     * Module.BSL also qualifies.
     */
    private static XtextEditor getEditor(IWorkbenchPart part)
    {
        XtextEditor xtextEditor;

        if (part instanceof XtextEditor)
        {
            xtextEditor = (XtextEditor)part;
        }
        else
        {
            xtextEditor = part.getAdapter(XtextEditor.class);
        }

        if (xtextEditor != null)
        {
            var resource = xtextEditor.getEditorInput().getAdapter(IResource.class);
            if (resource != null)
            {
                var extension = resource.getFileExtension();
                if (extension != null && "bsl".equalsIgnoreCase(extension)) //$NON-NLS-1$
                {
                    return xtextEditor;
                }
            }
        }

        return null;
    }

    /**
     * Reads the first root object of the editor's Xtext resource under the document's read access
     * and casts it to Module. An absent or empty resource gives null.
     */
    private static Module getEditorBslModule(IEditorPart editor)
    {
        XtextEditor xtextEditor = getEditor(editor);
        if (xtextEditor != null)
        {
            return (Module)xtextEditor.getDocument().readOnly(new IUnitOfWork<EObject, XtextResource>()
            {
                @Override
                public EObject exec(XtextResource state) throws Exception
                {
                    if (state == null || state.getContents().isEmpty())
                    {
                        return null;
                    }
                    return state.getContents().get(0);
                }
            });
        }

        return null;
    }

}
