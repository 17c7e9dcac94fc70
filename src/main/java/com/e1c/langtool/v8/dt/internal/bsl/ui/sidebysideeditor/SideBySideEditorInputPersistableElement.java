package com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * Bridges a side-by-side input to workbench persistence. saveState delegates to the factory's
 * saveElement, and getFactoryId names that factory, so restoring goes through its createElement.
 */
public class SideBySideEditorInputPersistableElement implements IPersistableElement {

	private final SideBySideEditorInput editorInput;

	public SideBySideEditorInputPersistableElement(SideBySideEditorInput editorInput) {
		this.editorInput = editorInput;
	}

	@Override
	public void saveState(IMemento memento) {
		SideBySideEditorInputElementFactory.saveElement(memento, editorInput);
	}

	@Override
	public String getFactoryId() {
		return SideBySideEditorInputElementFactory.FACTORY_ID;
	}
}
