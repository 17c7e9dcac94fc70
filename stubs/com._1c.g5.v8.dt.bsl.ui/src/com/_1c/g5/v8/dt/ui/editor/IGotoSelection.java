// Stand-in for the host IDE's editors that can reveal a selection.
package com._1c.g5.v8.dt.ui.editor;

import org.eclipse.jface.viewers.ISelection;

public interface IGotoSelection {
    void gotoSelection(ISelection selection);
}
