/*
 * Opens the side-by-side translation editor for the module stored in a feature of each selected
 * model object. The feature is named by a command parameter that is read once per event.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.commands;

import com._1c.g5.v8.dt.common.StringUtils;
import com.e1c.langtool.v8.dt.internal.bsl.ui.BslPlugin;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.ui.IWorkbenchWindow;

public class CompareBslModuleTranslationHandler extends CompareBslTranslationAbstractHandler {

	private static final String COMMAND_PARAMETER_FEATURE_NAME = 
			"com.e1c.langtool.v8.dt.internal.bsl.ui.commands.CompareBslModuleTranslation.featureName"; //$NON-NLS-1$
	
    private String featureName;

    @Override
    protected void doPreprocessEvent(ExecutionEvent event) {
    	featureName = event.getParameter(COMMAND_PARAMETER_FEATURE_NAME); 
        if (BslPlugin.getDefault().isDebugging()) {
        	BslPlugin.logError("Feature Name passed to CompareBslModuleTranslationHandler:" + featureName); //$NON-NLS-1$
       }
    }
	
	@Override
	protected void doProcessItem(IWorkbenchWindow workbenchWindow, Object item) {
		if (featureName != null && item instanceof EObject) {
			EObject objectModel = (EObject) item;
			// EMF feature names start in lowercase, so a parameter such as "ObjectModule" is
			// looked up as "objectModule". An unknown name gives null, and the item is then
			// skipped.
			EStructuralFeature feature = objectModel.eClass().getEStructuralFeature(StringUtils.uncapitalize(featureName));
			if (feature != null) {
				EObject moduleObject = (EObject) objectModel.eGet(feature);
				if (moduleObject != null) {
					// Unlike the file handler, this passes no selection to the editor.
					openSideBySideEditor(workbenchWindow, moduleObject, null);
				}
			}
		}
	}
	
}
