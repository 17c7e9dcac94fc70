/*
 * Presents the selection of whichever nested editor SideBySideEditor reports as active, and
 * rebroadcasts nested selection events to the listeners registered here. Reads and writes of the
 * selection go to the active nested editor's site provider, fetched anew on each call. Events
 * arrive through the two public fire methods, which SideBySideEditorSite calls, and go to the
 * plain or the post listener list.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;

/**
 * The selection provider of the side-by-side editor: the selection is the one of the active nested
 * editor, and nested selection changes are fired to the workbench through this provider.
 */
public class SideBySideEditorSelectionProvider implements IPostSelectionProvider {

	private final SideBySideEditor editor;

	/**
	 * Kept apart from postListeners: plain listeners get only events passed to
	 * fireSelectionChanged, post listeners only those passed to firePostSelectionChanged.
	 */
	private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<>();

	private final ListenerList<ISelectionChangedListener> postListeners = new ListenerList<>();

	public SideBySideEditorSelectionProvider(SideBySideEditor editor) {
		this.editor = editor;
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void addPostSelectionChangedListener(ISelectionChangedListener listener) {
		postListeners.add(listener);
	}

	@Override
	public void removePostSelectionChangedListener(ISelectionChangedListener listener) {
		postListeners.remove(listener);
	}

	/**
	 * With no active nested editor the result is StructuredSelection.EMPTY rather than null, so
	 * callers need no null check.
	 */
	@Override
	public ISelection getSelection() {
		ISelectionProvider provider = getActiveProvider();
		return provider == null ? StructuredSelection.EMPTY : provider.getSelection();
	}

	/**
	 * Does nothing when no nested editor is active, so the given selection is dropped.
	 */
	@Override
	public void setSelection(ISelection selection) {
		ISelectionProvider provider = getActiveProvider();
		if (provider != null) {
			provider.setSelection(selection);
		}
	}

	public void fireSelectionChanged(SelectionChangedEvent event) {
		fire(listeners, event);
	}

	public void firePostSelectionChanged(SelectionChangedEvent event) {
		fire(postListeners, event);
	}

	/**
	 * Resolved on every call rather than cached, so a change of the active nested editor changes
	 * the selection source at once without re-registering anything.
	 */
	private ISelectionProvider getActiveProvider() {
		IEditorPart active = editor.getActiveEditor();
		return active == null ? null : active.getSite().getSelectionProvider();
	}

	private static void fire(ListenerList<ISelectionChangedListener> list, SelectionChangedEvent event) {
		for (ISelectionChangedListener listener : list) {
			// SafeRunnable catches and reports an exception thrown by one listener, so the
			// remaining listeners in the list are still notified.
			SafeRunnable.run(new SafeRunnable() {
				@Override
				public void run() {
					listener.selectionChanged(event);
				}
			});
		}
	}
}
