package com.e1c.langtool.v8.dt.bsl.ui.sidebysideeditor;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.ui.IEditorInput;

// Interface for objects which can be used as input source for Side by Side data editor
public interface ISideBySideEditorInput extends IEditorInput {

	/**
	 * Object shown in the left pane of the side-by-side editor.
	 */
	EObject getLeftObject();

	/**
	 * Object shown in the right pane, compared against the left one.
	 */
	EObject getRightObject();

}
