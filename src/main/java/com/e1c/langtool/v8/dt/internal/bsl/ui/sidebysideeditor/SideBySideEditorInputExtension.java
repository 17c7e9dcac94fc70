/*
 * Side-by-side input built from two editor inputs instead of model objects. It passes null objects
 * to the superclass and keeps both inputs itself. Equality and hash use both inputs, while name
 * and tooltip come only from the left one.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor;

import com.e1c.langtool.v8.dt.bsl.ui.sidebysideeditor.ISideBySideEditorInputExtension;

import java.util.Objects;

import org.eclipse.ui.IEditorInput;

public class SideBySideEditorInputExtension extends SideBySideEditorInput implements ISideBySideEditorInputExtension {

	private IEditorInput left;
	private IEditorInput right;

	public SideBySideEditorInputExtension(IEditorInput left, IEditorInput right) {
		super(null, null);
		this.left = left;
		this.right = right;
	}

	@Override
	public IEditorInput getLeftEditorInput() {
		return left;
	}

	@Override
	public IEditorInput getRightEditorInput() {
		return right;
	}

	@Override
	public int hashCode() {
		return Objects.hash(left, right);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Matches any ISideBySideEditorInputExtension, not only this class.
		if (obj instanceof ISideBySideEditorInputExtension otherEditorInput) {
			if (this.left.equals(otherEditorInput.getLeftEditorInput())
					&& this.right.equals(otherEditorInput.getRightEditorInput())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean exists() {
		// True when at least one side still exists.
		if (!left.exists() && !right.exists()) {
			return false;
		}
		return true;
	}

	@Override
	public String getName() {
		return left.getName();
	}

	@Override
	public String getToolTipText() {
		return left.getToolTipText();
	}

}
