/*
 * Opens the side-by-side translation editor for each selected BSL module, given as a workspace
 * file or a Module object. Files are mapped to their model object through the injected
 * EmfObjectProvider.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.commands;

import com._1c.g5.v8.dt.bsl.model.Module;
import com.e1c.langtool.v8.dt.sync.EmfObjectProvider;
import com.google.inject.Inject;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class CompareBslFileTranslationHandler extends CompareBslTranslationAbstractHandler {

	@Inject
	private EmfObjectProvider emfObjectProvider;
	
	/**
	 * Set by doPreprocessEvent and reused for every item that doProcessItem handles.
	 */
	private ISelection selection;

    @Override
    protected void doPreprocessEvent(ExecutionEvent event) {
    	selection = HandlerUtil.getCurrentSelection(event);
    }
	
	@Override
	protected void doProcessItem(IWorkbenchWindow workbenchWindow, Object item) {
		if (item instanceof IFile) {
			IFile itemFile = (IFile) item;
			EObject moduleObject = emfObjectProvider.getObjectByFile(itemFile);
			// Files with no model object are skipped, and items that are neither IFile nor Module
			// are ignored.
			if (moduleObject != null) {
				openSideBySideEditor(workbenchWindow, moduleObject, selection);
			}
		} else if (item instanceof Module) {
			openSideBySideEditor(workbenchWindow, (Module) item, selection);
		}
	}

}
