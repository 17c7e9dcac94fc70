/*
 * Hosts two nested BSL editors side by side in a horizontal sash inside a form and keeps their
 * scrolling in step through a line mapping between their documents. init records the display and
 * installs the outer selection provider; for a proxy input it schedules a reopen, and
 * createPartControl then builds only an empty form. For other inputs, createPartControl creates
 * both nested editors, hooks a shared document listener that schedules a background remapping job,
 * computes a first mapping, and links viewport listeners in both directions. When a pane's text
 * widget gains focus, that pane becomes the active editor: key bindings and nested services move
 * to it, its selection is re-fired outward, and page-changed listeners are told. Saving and dirty
 * state come from the left editor alone.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor;

import com._1c.g5.v8.dt.common.ui.part.EObjectEditorInput;
import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupport;
import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupportProvider;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.navigator.adapters.CollectionNavigatorAdapterBase;
import com._1c.g5.v8.dt.ui.util.LabelUtil;
import com.e1c.langtool.v8.dt.bsl.ui.sidebysideeditor.ISideBySideEditorInput;
import com.e1c.langtool.v8.dt.bsl.ui.sidebysideeditor.ISideBySideEditorInputExtension;
import com.e1c.langtool.v8.dt.bsl.ui.sidebysideeditor.ISideBySideEditorProxyInput;
import com.e1c.langtool.v8.dt.internal.bsl.ui.BslPlugin;
import com.google.inject.Inject;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.INestableKeyBindingService;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.PartSite;
import org.eclipse.ui.internal.services.INestable;
import org.eclipse.ui.internal.services.IServiceLocatorCreator;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.services.IDisposable;
import org.eclipse.ui.services.IServiceLocator;

public class SideBySideEditor
    extends EditorPart
    implements IPageChangeProvider
{

    /**
     * Contributor name that createBslEditorPart matches to choose the editor extension
     * instantiated for each pane.
     */
    private static final String BSL_EDITOR_CONTRIBUTOR_NAME = "com._1c.g5.v8.dt.bsl.ui"; //$NON-NLS-1$

    @Inject
    private IResourceLookup resourceLookup;

    @Inject
    private IProjectFileSystemSupportProvider projectFileSystemSupportProvider;

    @Inject
    private ProxyInputHelperService proxyInputHelper;

    /**
     * Display of the thread that called init. getAdapter also uses it as a sign that init has
     * already run.
     */
    private Display display;

    private FormToolkit toolkit;
    private Form form;
    private Composite formBody;

    private IEditorPart leftEditorPart;
    private IEditorPart rightEditorPart;
    /**
     * Nested editor that most recently gained focus; it starts as the left one. It stays null
     * before createPartControl and for proxy inputs.
     */
    private IEditorPart activeEditorPart;

    /**
     * Re-entrancy counter that is non-zero while one viewer's scroll is being copied to the other.
     * setTopIndex on the passive viewer raises that viewer's own viewport event, and the counter
     * stops that event from scrolling the first viewer back.
     */
    private int synchronousScrollLock = 0;

    /**
     * Line correspondence between the left and right documents. updateDocumentMapping rebuilds it
     * and handleVerticalScrolling reads it.
     */
    private BslDocumentMapper documentMapper = new BslDocumentMapper();

    /**
     * Background job that rebuilds the document mapping; the shared document listener schedules
     * it.
     */
    private class DocumentMappingUpdateJob
        extends Job
    {
        public DocumentMappingUpdateJob()
        {
            super(Messages.SideBySideEditor_DocumentMappingUpdateJob_Title);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            // Total work is UNKNOWN because the mapping step reports no size. The job returns OK
            // even if the monitor was cancelled.
            monitor.beginTask(Messages.SideBySideEditor_DocumentMappingUpdateJob_Title, IProgressMonitor.UNKNOWN);
            updateDocumentMapping(monitor);

            return Status.OK_STATUS;
        }
    }

    /**
     * A single instance serves both documents, so edits on both sides schedule the same job.
     */
    private DocumentMappingUpdateJob documentMappingUpdateJob = new DocumentMappingUpdateJob();

    /**
     * Nested site or container site that is active now. Each activation deactivates the previous
     * one first, so at most one is active through this field.
     */
    private INestable activeServiceLocator;
    /**
     * Created lazily by getPageContainerSite; dispose disposes it and clears the field.
     */
    private IServiceLocator pageContainerSite;
    /**
     * Document listener used to trigger install/update operations (delayed, after short period of inactivity).
     */
    private IDocumentListener documentListener = new IDocumentListener()
    {
        public void documentAboutToBeChanged(DocumentEvent event)
        {
        }

        public void documentChanged(DocumentEvent event)
        {
            // If there is a document change, update the document mapping only after the documentChanged callback
            // is finished because the document might not be in a consistent state right now.
            documentMappingUpdateJob.schedule(500);
        }
    };

    /**
     * The list of page change listeners (element type:
     * {@link IPageChangedListener}).
     */
    private ListenerList<IPageChangedListener> pageChangeListeners = new ListenerList<>(ListenerList.IDENTITY);

    /**
     * Returns null until createPartControl has built the panes.
     */
    public IEditorPart getActiveEditor()
    {
        return activeEditorPart;
    }

    public IEditorPart getLeftEditor()
    {
        return leftEditorPart;
    }

    public IEditorPart getRightEditor()
    {
        return rightEditorPart;
    }

    @Override
    public void createPartControl(Composite parent)
    {
        // The cast requires the input to be an ISideBySideEditorInput; any other input type throws
        // ClassCastException here.
        ISideBySideEditorInput editorInput = (ISideBySideEditorInput)getEditorInput();

        toolkit = new FormToolkit(display);
        form = toolkit.createForm(parent);
        toolkit.decorateFormHeading(form);

        formBody = form.getBody();
        formBody.setLayout(new FillLayout());

        setPartName(editorInput.getName());

        // A proxy input ends with an empty form and no nested editors, because init has already
        // scheduled a reopen for it.
        if (!(editorInput instanceof ISideBySideEditorProxyInput))
        {
            // Provisional header from the input. It is replaced below once the nested editors'
            // titles are known.
            form.setText(getTitle(editorInput));

            SashForm splitView = new SashForm(formBody, SWT.HORIZONTAL);
            try
            {
                IEditorInput leftEditorInput = null;
                IEditorInput rightEditorInput = null;
                // Extension inputs supply ready-made editor inputs. Plain inputs have their left
                // and right model objects resolved through getBslEditorInput.
                if (editorInput instanceof ISideBySideEditorInputExtension)
                {
                    leftEditorInput = ((ISideBySideEditorInputExtension)editorInput).getLeftEditorInput();
                    rightEditorInput = ((ISideBySideEditorInputExtension)editorInput).getRightEditorInput();
                }
                else
                {
                    leftEditorInput = getBslEditorInput(editorInput.getLeftObject());
                    rightEditorInput = getBslEditorInput(editorInput.getRightObject());
                }

                // The left editor is created first, so its pane becomes the sash's first (left)
                // child.
                leftEditorPart = createEditorControl(splitView, leftEditorInput);
                rightEditorPart = createEditorControl(splitView, rightEditorInput);

                // Joins both nested titles around an arrow; for example, titles "A" and "B" give
                // "A  → B", with two spaces before the arrow.
                String title = MessageFormat.format("{0}  \u2192 {1}", //$NON-NLS-1$
                    leftEditorPart.getTitle(), rightEditorPart.getTitle());
                form.setText(title);

                // Listeners go on before the first mapping, so edits made after it still
                // reschedule the job. The first mapping runs synchronously so that scrolling is
                // mapped from the start.
                installDocumentChangeListener(leftEditorPart);
                installDocumentChangeListener(rightEditorPart);
                updateDocumentMapping(new NullProgressMonitor());

                installSynchronousScrolling(leftEditorPart, rightEditorPart);

                // Makes the left pane active; this also fires the first selection and page-changed
                // events.
                setActiveEditor(leftEditorPart);

                // Activate this compound editor site.
                IEditorPart part = getActiveEditor();
                if (part != null)
                {
                    // Activates the active editor's own site as the nested service locator when
                    // that site is INestable.
                    IServiceLocator serviceLocator = part.getEditorSite();
                    if (serviceLocator instanceof INestable)
                    {
                        activeServiceLocator = (INestable)serviceLocator;
                        activeServiceLocator.activate();
                    }
                }
            }
            catch (CoreException e)
            {
                // Failures to create or initialise a nested editor (PartInitException is a
                // CoreException) are logged, and the form stays as far as it was built.
                BslPlugin.logError(e);
            }
        }

    }

    /**
     * Builds one nested BSL editor in its own pane, which fills its half of the sash. The nested
     * editor's property events and focus changes are routed to this part. Returns null when no BSL
     * editor is contributed, and throws when the contributed class cannot be instantiated.
     */
    private IEditorPart createEditorControl(Composite parent, IEditorInput editorInput)
        throws PartInitException
    {
        IEditorPart editorPart = createBslEditorPart();

        if (editorPart != null)
        {
            // init must come before createPartControl. The site is a SideBySideEditorSite that
            // links the nested part to this editor.
            editorPart.init(createSite(editorPart), editorInput);

            // Each editor gets its own pane, so the sash holds one child per editor and splits the
            // space between them.
            Composite editorPane = new Composite(parent, SWT.NONE);
            editorPane.setLayout(new FillLayout());

            editorPart.createPartControl(editorPane);

            // Re-fires nested property changes, such as dirty-state changes, as this part's own
            // events so the workbench refreshes the outer editor.
            editorPart.addPropertyListener((source, propertyId) -> handlePropertyChange(propertyId));

            installFocusListener(editorPart);
        }

        return editorPart;
    }

    /**
     * Gives the header text shown before the nested editors exist. An extension input uses its
     * left input's tooltip; otherwise it builds the left object's path, and a null left object
     * gives an empty string.
     */
    private static String getTitle(ISideBySideEditorInput editorInput)
    {
        if (editorInput instanceof ISideBySideEditorInputExtension)
        {
            return ((ISideBySideEditorInputExtension)editorInput).getLeftEditorInput().getToolTipText();
        }
        else
        {
            EObject model = editorInput.getLeftObject();
            if (model == null)
            {
                return ""; //$NON-NLS-1$
            }
            return LabelUtil.getPath(model, Messages.SideBySideEditor_Page_Title_Path_Separator,
                CollectionNavigatorAdapterBase.class);
        }
    }

    /**
     * Prefers a file-backed input when the object belongs to a project and maps to a file. A null
     * project or a null file falls back to an EObjectEditorInput that wraps the object itself.
     */
    private IEditorInput getBslEditorInput(EObject object)
    {
        IProject project = resourceLookup.getProject(object);
        if (project != null)
        {
            IProjectFileSystemSupport projectFileSystemSupport =
                this.projectFileSystemSupportProvider.getProjectFileSystemSupport(project);
            IFile file = projectFileSystemSupport.getFile(object);
            if (file != null)
            {
                return new FileEditorInput(file);
            }
        }
        return new EObjectEditorInput(object, null);
    }

    @Override
    public void init(IEditorSite site, IEditorInput input)
        throws PartInitException
    {
        this.display = Display.getCurrent();
        setSite(site);
        setInput(input);

        // The outer selection provider is installed before any nested editor exists;
        // setActiveEditor later forwards nested selections through it.
        site.setSelectionProvider(new SideBySideEditorSelectionProvider(this));

        if (input instanceof ISideBySideEditorProxyInput)
        {
            // For a proxy input, reopening is handed to the helper service and no nested editors
            // are built.
            proxyInputHelper.scheduleEditorReopen((ISideBySideEditorProxyInput)input, this);
        }
    }

    @Override
    public void doSave(IProgressMonitor monitor)
    {
        // Only the left editor is saved; this method does not write the right editor's changes.
        if (leftEditorPart != null)
        {
            leftEditorPart.doSave(monitor);
        }
    }

    @Override
    public void doSaveAs()
    {
        if (leftEditorPart != null)
        {
            leftEditorPart.doSaveAs();
        }
    }

    @Override
    public boolean isDirty()
    {
        // Dirty state follows the left editor alone, matching doSave.
        if (leftEditorPart != null && leftEditorPart.isDirty())
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSaveAsAllowed()
    {
        // Always false, so Save As is not offered even though doSaveAs delegates to the left
        // editor.
        return false;
    }

    @Override
    public void setFocus()
    {
        IEditorPart editor = getActiveEditor();
        if (editor != null)
        {
            editor.setFocus();
        }
    }

    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
        // Adapters this part does not provide are looked up on the active nested editor, but only
        // after init has set the display.
        T result = super.getAdapter(adapter);
        if (result == null && display != null)
        {
            IEditorPart innerEditor = activeEditorPart;
            if (innerEditor != null && innerEditor != this)
            {
                result = Adapters.adapt(innerEditor, adapter);
            }
        }
        return result;
    }

    /**
     * Instantiates the class of the first "editor" extension contributed by the BSL UI bundle. A
     * failure on that element is thrown without trying later elements; no match returns null.
     */
    private static IEditorPart createBslEditorPart()
        throws PartInitException
    {
        // Each call instantiates a new editor object, so the two panes never share one instance.
        IExtensionRegistry registry = RegistryFactory.getRegistry();
        for (IConfigurationElement configurationElement : registry.getConfigurationElementsFor("org.eclipse.ui.editors")) //$NON-NLS-1$
        {
            if (configurationElement.getName().equals("editor") && //$NON-NLS-1$
                configurationElement.getContributor().getName().equals(BSL_EDITOR_CONTRIBUTOR_NAME))
            {
                try
                {
                    // Instantiates the class named by the element's "class" attribute. A
                    // CoreException is rethrown as PartInitException with the same status.
                    return (IEditorPart)configurationElement.createExecutableExtension("class"); //$NON-NLS-1$
                }
                catch (CoreException e)
                {
                    throw new PartInitException(e.getStatus());
                }
            }
        }

        return null;
    }

    /**
     * @see IPageChangeProvider#addPageChangedListener(IPageChangedListener)
     */
    public void addPageChangedListener(IPageChangedListener listener)
    {
        pageChangeListeners.add(listener);
    }

    /**
     * @see IPageChangeProvider#removePageChangedListener(IPageChangedListener)
     */
    public void removePageChangedListener(IPageChangedListener listener)
    {
        pageChangeListeners.remove(listener);
    }

    /**
     * The active nested editor is the page reported in page-changed events.
     */
    public Object getSelectedPage()
    {
        return activeEditorPart;
    }

    /**
     * Called from the dispose callback of the page container site.
     */
    void close()
    {
        // Close through the page of the site. Make sure that we're still in the workbench first.
        PartSite partSite = (PartSite)getSite();
        MPart model = partSite.getModel();
        Widget widget = (Widget)model.getWidget();
        // A null or disposed widget means the part has already left the workbench, so closeEditor
        // is skipped. The true argument lets the page prompt to save a dirty editor.
        if (widget != null && !widget.isDisposed())
        {
            getSite().getPage().closeEditor(this, true);
        }
    }

    @Override
    public void dispose()
    {
        if (leftEditorPart != null)
        {
            // Listeners are removed first so that no new mapping job is scheduled during teardown;
            // any pending run is then cancelled.
            uninstallDocumentChangeListener(leftEditorPart);
        }
        if (rightEditorPart != null)
        {
            uninstallDocumentChangeListener(rightEditorPart);
        }

        documentMappingUpdateJob.cancel();

        // Immediate deactivation also hands the key bindings back to none.
        deactivateSite(true, false);

        pageChangeListeners.clear();

        // Nested parts are disposed after their services are deactivated, and each site is
        // disposed after its part.
        if (leftEditorPart != null)
        {
            disposePart(leftEditorPart);
        }
        if (rightEditorPart != null)
        {
            disposePart(rightEditorPart);
        }

        if (pageContainerSite instanceof IDisposable)
        {
            ((IDisposable)pageContainerSite).dispose();
            pageContainerSite = null;
        }

        if (toolkit != null)
        {
            toolkit.dispose();
            toolkit = null;
        }

        super.dispose();
    }

    private void disposePart(final IWorkbenchPart part)
    {
        // SafeRunner isolates failures, so an exception while disposing one nested part does not
        // stop disposal of the other.
        SafeRunner.run(new ISafeRunnable()
        {
            public void run()
            {
                IWorkbenchPartSite partSite = part.getSite();
                part.dispose();
                if (partSite instanceof SideBySideEditorSite)
                {
                    ((SideBySideEditorSite)partSite).dispose();
                }
            }

            public void handleException(Throwable e)
            {
                // Exception has already being logged by Core. Do nothing.
            }
        });
    }

    /**
     * Returns the site of the multi-page editor container.
     *
     * @return the site of the multi-page editor container
     */
    private IServiceLocator getPageContainerSite()
    {
        // Created on first request. Its dispose callback closes this whole editor.
        if (pageContainerSite == null)
        {
            // Create a site that delegates to the sites of the page.
            IServiceLocatorCreator slc = getSite().getService(IServiceLocatorCreator.class);
            pageContainerSite = slc.createServiceLocator(getSite(), // parent
                null, // factory
                new IDisposable()
                {
                    @Override
                    public void dispose()
                    {
                        close();
                    }
                });
        }
        return pageContainerSite;
    }

    private IEditorSite createSite(IEditorPart editorPart)
    {
        return new SideBySideEditorSite(this, editorPart);
    }

    /**
     * Does nothing when the editor is already active. Otherwise it deactivates the old services,
     * propagates the new pane's selection, records the new editor, activates its site and fires
     * page-changed, in that order.
     */
    private void setActiveEditor(IEditorPart editorPart)
    {
        if (activeEditorPart != editorPart)
        {
            deactivateSite(false, false);

            IPartService partService = getSite().getService(IPartService.class);
            if (partService.getActivePart() == this)
            {
                setFocus();
            }

            /// Only fire the "page changed" event when the value of the "activeEditor" is different.
            /// This prevents the same event from being fired twice.
            if (editorPart != null)
            {
                // Re-fires the new pane's current selection through the outer provider, so
                // listeners on this part see the focused side's selection.
                ISelectionProvider selectionProvider = editorPart.getSite().getSelectionProvider();
                if (selectionProvider != null)
                {
                    ISelectionProvider outerProvider = getSite().getSelectionProvider();
                    if (outerProvider instanceof SideBySideEditorSelectionProvider)
                    {
                        SelectionChangedEvent event = new SelectionChangedEvent(selectionProvider,
                            selectionProvider.getSelection());
                        SideBySideEditorSelectionProvider provider =
                            (SideBySideEditorSelectionProvider)outerProvider;
                        provider.fireSelectionChanged(event);
                        provider.firePostSelectionChanged(event);
                    }
                    else
                    {
                        // Logged only when the plug-in runs in debug mode.
                        if (BslPlugin.getDefault().isDebugging())
                        {
                            BslPlugin
                                .logError("SideBySideEditor " + getTitle() + " did not propogate selection for " //$NON-NLS-1$ //$NON-NLS-2$
                                    + editorPart.getTitle());
                        }
                    }
                }
            }

            // Assigned before activateSite, because activateSite reads this field to pick the site
            // to activate.
            activeEditorPart = editorPart;

            activateSite();

            /// Track the active nested editor
            Object selectedPage = getSelectedPage();
            if (selectedPage != null)
            {
                firePageChanged(new PageChangedEvent(this, selectedPage));
            }
        }
    }

    /**
     * Deactivates the nested services.
     *
     * @param immediate
     *            <code>true</code> if the services should be disabled
     *            immediately.
     * @param containerSiteActive
     *            <code>true</code> if the page container site should be activated afterwards.
     */
    protected final void deactivateSite(boolean immediate, boolean containerSiteActive)
    {
        if (activeServiceLocator != null)
        {
            activeServiceLocator.deactivate();
            activeServiceLocator = null;
        }

        final IKeyBindingService service = getSite().getKeyBindingService();
        // Key bindings are handed to none only when no editor is active or when immediate
        // deactivation is requested. Otherwise the current nesting stays until activateSite
        // replaces it.
        if (activeEditorPart == null || immediate)
        {
            if (service instanceof INestableKeyBindingService)
            {
                ((INestableKeyBindingService)service).activateKeyBindingService(null);
            }
            else
            {
                BslPlugin
                    .logError("SideBySideEditor.deactivateSite()" + //$NON-NLS-1$
                        "   Parent key binding service was not an instance of INestableKeyBindingService." + //$NON-NLS-1$
                        "  It was an instance of " + service.getClass().getName() + " instead."); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        // No caller in this class passes true, so the container site is created only when another
        // caller requests it.
        if (containerSiteActive)
        {
            final IServiceLocator containerSite = getPageContainerSite();
            if (containerSite instanceof INestable)
            {
                activeServiceLocator = (INestable)containerSite;
                activeServiceLocator.activate();
            }
        }
    }

    /**
     * Activate the nested services. This assumes that this site is currently
     * active.
     */
    protected final void activateSite()
    {
        // Deactivate old services.
        if (activeServiceLocator != null)
        {
            activeServiceLocator.deactivate();
            activeServiceLocator = null;
        }

        // Nests the active editor's key bindings into the parent service, then activates that
        // editor's site as the service locator.
        final IKeyBindingService service = getSite().getKeyBindingService();
        final IEditorPart editor = activeEditorPart;
        if (editor != null)
        {
            // Activate the current service.
            if (service instanceof INestableKeyBindingService)
            {
                ((INestableKeyBindingService)service).activateKeyBindingService(editor.getEditorSite());
            }
            else
            {
                BslPlugin
                    .logError("SideBySideEditor.activateSite()" + //$NON-NLS-1$
                        "   Parent key binding service was not an instance of INestableKeyBindingService." + //$NON-NLS-1$
                        "  It was an instance of " + service.getClass().getName() + " instead."); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Activate the service's locator.
            final IServiceLocator serviceLocator = editor.getEditorSite();
            if (serviceLocator instanceof INestable)
            {
                activeServiceLocator = (INestable)serviceLocator;
                activeServiceLocator.activate();
            }
        }
    }

    /**
     * Notifies any selection changed listeners that the selected page has
     * changed. Only listeners registered at the time this method is called are
     * notified.
     *
     * @param event
     *            a selection changed event
     *
     * @see IPageChangedListener#pageChanged
     */
    private void firePageChanged(final PageChangedEvent event)
    {
        // Use a SafeRunnable since we are calling out to client code,
        // but pass the event to all listeners no matter what happens
        for (final IPageChangedListener listener : pageChangeListeners)
        {
            // Each listener runs inside its own SafeRunnable, so an exception in one listener is
            // reported and the rest are still notified.
            SafeRunnable.run(new SafeRunnable()
            {
                @Override
                public void run()
                {
                    listener.pageChanged(event);
                }
            });
        }
    }

    private void installFocusListener(final IEditorPart editorPart)
    {
        // An editor without a source viewer gets no focus listener and can become active only
        // through setActiveEditor calls.
        final ISourceViewer sourceViewer = getSourceViewer(editorPart);
        if (sourceViewer != null)
        {
            final StyledText styledText = sourceViewer.getTextWidget();
            if (styledText != null)
            {
                styledText.addFocusListener(new FocusListener()
                {
                    public void focusGained(FocusEvent event)
                    {
                        setActiveEditor(editorPart);
                    }

                    public void focusLost(FocusEvent event)
                    {
                    }
                });
            }
        }
    }

    private void handlePropertyChange(int propertyId)
    {
        firePropertyChange(propertyId);
    }

    private ISourceViewer getSourceViewer(IEditorPart editorPart)
    {
        // Assumes the text-operation adapter is a source viewer; it returns null when the editor
        // has no such adapter.
        return (ISourceViewer)editorPart.getAdapter(ITextOperationTarget.class);
    }

    private void installSynchronousScrolling(IEditorPart leftEditorPart, IEditorPart rightEditorPart)
    {
        ISourceViewer leftSourceViewer = getSourceViewer(leftEditorPart);
        ISourceViewer rightSourceViewer = getSourceViewer(rightEditorPart);
        // Two listeners are added, one for each direction; the boolean tells the mapper which side
        // scrolled.
        if (leftSourceViewer != null && rightSourceViewer != null)
        {
            installSynchronousScrollingListener(leftSourceViewer, rightSourceViewer, true);
            installSynchronousScrollingListener(rightSourceViewer, leftSourceViewer, false);
        }
    }

    private void installSynchronousScrollingListener(ISourceViewer activeSourceViewer,
        ISourceViewer passiveSourceViewer, boolean isLeftPart)
    {
        activeSourceViewer.addViewportListener(
            (verticalOffset) -> handleVerticalScrolling(activeSourceViewer, passiveSourceViewer, isLeftPart));
    }

    private void handleVerticalScrolling(ISourceViewer activeSourceViewer, ISourceViewer passiveSourceViewer,
        boolean isLeftPart)
    {
        if (synchronousScrollLock == 0)
        {
            synchronousScrollLock++;
            try
            {
                int topLineNumber = activeSourceViewer.getTopIndex();
                int visibleLineCount = activeSourceViewer.getBottomIndex() - topLineNumber + 1;

                int passiveTopIndex =
                    documentMapper.getMatchingTopLine(isLeftPart, topLineNumber, visibleLineCount);

                passiveSourceViewer.setTopIndex(passiveTopIndex);
            }
            finally
            {
                // Running in finally returns the counter to zero even if mapping or setTopIndex
                // throws; otherwise scroll syncing would stop for good.
                synchronousScrollLock--;
            }
        }
    }

    /**
     * Runs synchronously from createPartControl and later on the job's thread. It does nothing
     * unless both editors exist and both expose a document.
     */
    private void updateDocumentMapping(IProgressMonitor monitor)
    {
        if (leftEditorPart == null || rightEditorPart == null)
        {
            return;
        }

        IDocument leftDocument = null;
        IDocument rightDocument = null;

        ISourceViewer leftSourceViewer = getSourceViewer(leftEditorPart);
        if (leftSourceViewer != null)
        {
            leftDocument = leftSourceViewer.getDocument();
        }

        ISourceViewer rightSourceViewer = getSourceViewer(rightEditorPart);
        if (rightSourceViewer != null)
        {
            rightDocument = rightSourceViewer.getDocument();
        }

        if (leftDocument != null && rightDocument != null)
        {
            documentMapper.updateMapping(leftDocument, rightDocument, monitor);
        }
    }

    /**
     * Installs the document listener such that the document mapping is updated 500ms after
     * the document has been changed.
     */
    private void installDocumentChangeListener(IEditorPart editorPart)
    {
        // The same listener goes on both documents, so an edit on either side schedules the one
        // shared job.
        IDocument document = getSourceViewer(editorPart).getDocument();
        document.addDocumentListener(documentListener);

    }

    /**
     * Uninstalls the document listener
     */
    private void uninstallDocumentChangeListener(IEditorPart editorPart)
    {
        // The document may already be null when dispose runs, so it is checked before the listener
        // is removed.
        IDocument document = getSourceViewer(editorPart).getDocument();
        if (document != null)
        {
            document.removeDocumentListener(documentListener);
        }
    }

}
