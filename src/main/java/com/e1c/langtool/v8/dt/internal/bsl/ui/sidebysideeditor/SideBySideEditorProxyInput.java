package com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor;

import com.e1c.langtool.v8.dt.bsl.ui.sidebysideeditor.ISideBySideEditorProxyInput;

import org.eclipse.emf.ecore.EObject;

/**
 * Marks a side-by-side input in which at least one object was restored as an EMF proxy, for
 * example when the project's services or BM model were unavailable.
 */
public class SideBySideEditorProxyInput extends SideBySideEditorInput implements ISideBySideEditorProxyInput {

	public SideBySideEditorProxyInput(EObject leftObject, EObject rightObject) {
		super(leftObject, rightObject);
	}

}
