package com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor;

import com._1c.g5.v8.bm.core.IBmEngine;
import com._1c.g5.v8.dt.core.lifecycle.ProjectContext;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.lifecycle.ILifecycleContext;
import com._1c.g5.v8.dt.lifecycle.IServiceContextLifecycleListener;
import com._1c.g5.v8.dt.lifecycle.IServicesOrchestrator;
import com._1c.g5.v8.dt.lifecycle.ServiceState;
import com.e1c.langtool.v8.dt.bsl.ui.sidebysideeditor.CommonConstants;
import com.e1c.langtool.v8.dt.bsl.ui.sidebysideeditor.ISideBySideEditorProxyInput;
import com.e1c.langtool.v8.dt.internal.bsl.ui.BslPlugin;
import com.google.inject.Inject;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helper service.
 */
public class ProxyInputHelperService {
    
    @Inject
    private IBmModelManager modelManager;
    
    @Inject
    private IServicesOrchestrator serviceOrchestrator;
    
    /**
     * Schedules reopening of sbs editor when proxies of object are resolved in {@link EditorReopenTask}.
     * 
     * @param input the sbs editor input
     * @param editor the sbs editor
     */
    public void scheduleEditorReopen(final ISideBySideEditorProxyInput input,
        final SideBySideEditor editor)
    {
        // Must run on the UI thread with an active window; otherwise getActiveWorkbenchWindow
        // returns null and getActivePage fails.
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        final IWorkbenchPage workbenchPage = window.getActivePage();
        EditorReopenTask reopenTask = new EditorReopenTask(workbenchPage, editor, input);
        // The task only registers a listener; nothing happens until some project context reports
        // STARTED while the editor is open.
        this.serviceOrchestrator.addListener(reopenTask);
        // Closing the editor, before or after its objects resolve, releases the task.
        workbenchPage.addPartListener(new IPartListener2() {
            @Override
            public void partClosed(IWorkbenchPartReference partRef) {
                if (partRef.getPart(false) == editor) {
                    serviceOrchestrator.removeListener(reopenTask);
                    workbenchPage.removePartListener(this);
                }
            }
        });
    }
    
    /**
     * Listener waiting for related projects to start in order to reload proxy objects.
     */
    private class EditorReopenTask implements IServiceContextLifecycleListener {
        
        private IWorkbenchPage workbenchPage;
        
        private SideBySideEditor editor;
        
        private EObject leftObject;
        
        private EObject rightObject;
        
        private EObject resolvedLeftObject;
        
        private EObject resolvedRightObject;
        
        /**
         * Creates new instance of {@link EditorReopenTask}.
         * 
         * @param workbenchPage the workbench page containing given editor
         * @param editor the editor to be re-opened
         * @param proxyInput the sbs editor input
         */
        public EditorReopenTask(final IWorkbenchPage workbenchPage,
            final SideBySideEditor editor, final ISideBySideEditorProxyInput proxyInput)
        {
            this.workbenchPage = workbenchPage;
            this.editor = editor;
            this.leftObject = proxyInput.getLeftObject();
            this.rightObject = proxyInput.getRightObject();
            // Objects that are already resolved are kept as they are, so only proxies are looked
            // up later.
            this.resolvedLeftObject = this.leftObject.eIsProxy() ? null : this.leftObject;
            this.resolvedRightObject = this.rightObject.eIsProxy() ? null : this.rightObject;
        }
        
        @Override
        @SuppressWarnings("null")
        public void contextStateChanged(ILifecycleContext context, ServiceState newState) {
            if (context instanceof ProjectContext && newState == ServiceState.STARTED) {
                // Every started project is tried; a side that resolves in one project is kept
                // while the other waits for a later project.
                IBmEngine engine = modelManager.getModel(((ProjectContext)context).getProject()).getEngine();
                if (this.resolvedLeftObject == null) {
                    this.resolvedLeftObject = engine.resolve(EcoreUtil.getURI(this.leftObject), null);
                }
                if (this.resolvedRightObject == null) {
                    this.resolvedRightObject = engine.resolve(EcoreUtil.getURI(this.rightObject), null);
                }
                // Keeps listening until both sides resolve or the editor closes.
                if (this.resolvedLeftObject == null || this.resolvedRightObject == null) {
                    return;
                }
                // Removed before reopening so a later project start cannot reopen the editor a
                // second time.
                serviceOrchestrator.removeListener(this);
                // reopen the editor with resolved objects
                // submit re-opening task
                Display display = Display.getDefault();
                // The listener may be called off the UI thread, and closing or opening editors
                // must happen on it.
                display.asyncExec(() -> {
                    try {
                        // close the editor that still shows proxy objects
                        editor.close();
                        IEditorInput newInput = new SideBySideEditorInput(this.resolvedLeftObject,
                            this.resolvedRightObject);
                        // Opening is posted as a separate step so the close finishes before the
                        // new editor with the same objects opens.
                        display.asyncExec(() -> {
                            try {
                                workbenchPage.openEditor(newInput, CommonConstants.EDITOR_ID_SIDE_BY_SIDE);
                            } catch (Exception e1) {
                                BslPlugin.logError(e1);
                            }
                        });
                    } catch (Exception e) {
                        BslPlugin.logError(e);
                    }
                });
            }
        }
    }
}
