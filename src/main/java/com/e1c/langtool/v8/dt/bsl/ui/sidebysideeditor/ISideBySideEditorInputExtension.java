package com.e1c.langtool.v8.dt.bsl.ui.sidebysideeditor;

import org.eclipse.ui.IEditorInput;

// Interface for objects which can be used as input source for Side by Side data editor
public interface ISideBySideEditorInputExtension extends ISideBySideEditorInput {
	/**
	 * Editor input used to open the left pane, next to its model object.
	 */
	IEditorInput getLeftEditorInput();

	/**
	 * Editor input used to open the right pane.
	 */
	IEditorInput getRightEditorInput();

}
