/*
 * Acts as the workbench site of one nested editor inside SideBySideEditor: page, shell, window,
 * action bars, context menus, ids and adapters are delegated to the outer editor's site, while
 * services come from a nested service locator created for this site. When the nested editor sets
 * its selection provider, the site subscribes to it and forwards each change, plain or post, to
 * the outer SideBySideEditorSelectionProvider, which rebroadcasts it. dispose unhooks those
 * listeners and disposes the nested locator; activate and deactivate pass through to the locator.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.INestableKeyBindingService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.services.INestable;
import org.eclipse.ui.internal.services.IServiceLocatorCreator;
import org.eclipse.ui.services.IDisposable;
import org.eclipse.ui.services.IServiceLocator;

/**
 * The site of a nested editor of the side-by-side editor: delegates to the outer editor's site, has
 * its own nested service locator, and forwards the nested selection to the outer selection provider.
 */
@SuppressWarnings("deprecation")
public class SideBySideEditorSite implements IEditorSite, INestable {

	private final SideBySideEditor editor;

	private final IEditorPart nestedEditor;

	private final IServiceLocator serviceLocator;

	private ISelectionProvider selectionProvider;

	/**
	 * Held in fields so the same instances can be removed later; a fresh lambda would not match
	 * the registered one on removal.
	 */
	private final ISelectionChangedListener selectionListener = event -> forward(event, false);

	private final ISelectionChangedListener postSelectionListener = event -> forward(event, true);

	public SideBySideEditorSite(SideBySideEditor editor, IEditorPart nestedEditor) {
		this.editor = editor;
		this.nestedEditor = nestedEditor;
		// The creator is taken from the outer site, and the nested locator is created with the
		// outer site as its parent.
		IServiceLocatorCreator creator = editor.getSite().getService(IServiceLocatorCreator.class);
		this.serviceLocator = creator.createServiceLocator(editor.getSite(), null, () -> {
			// the nested locator lives as long as this site
		});
	}

	/**
	 * Looked up through the editor on each call rather than stored, so it follows the outer
	 * editor's current site.
	 */
	private IEditorSite getOuterSite() {
		return editor.getEditorSite();
	}

	private void forward(SelectionChangedEvent event, boolean post) {
		// Forwards only when the outer site's provider is a SideBySideEditorSelectionProvider;
		// with any other provider, or none, the event is dropped.
		if (getOuterSite().getSelectionProvider() instanceof SideBySideEditorSelectionProvider provider) {
			if (post) {
				provider.firePostSelectionChanged(event);
			} else {
				provider.fireSelectionChanged(event);
			}
		}
	}

	public void dispose() {
		// Passing null unhooks both listeners from the nested provider, so it no longer reaches
		// forward after disposal.
		setSelectionProvider(null);
		// The locator is disposed only when it implements IDisposable; otherwise nothing is
		// released here.
		if (serviceLocator instanceof IDisposable disposable) {
			disposable.dispose();
		}
	}

	@Override
	public void activate() {
		// A no-op when the nested locator is not INestable; deactivate below follows the same
		// rule.
		if (serviceLocator instanceof INestable nestable) {
			nestable.activate();
		}
	}

	@Override
	public void deactivate() {
		if (serviceLocator instanceof INestable nestable) {
			nestable.deactivate();
		}
	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	@Override
	public void setSelectionProvider(ISelectionProvider provider) {
		// Unhooks from the old provider before replacing it, so a swap, or the same provider set
		// twice, never leaves a listener registered twice or forwarding events from a provider no
		// longer in use.
		if (selectionProvider != null) {
			selectionProvider.removeSelectionChangedListener(selectionListener);
			if (selectionProvider instanceof IPostSelectionProvider post) {
				post.removePostSelectionChangedListener(postSelectionListener);
			}
		}
		selectionProvider = provider;
		if (provider != null) {
			provider.addSelectionChangedListener(selectionListener);
			// The post listener is attached only to providers that support post selection; plain
			// providers get just the selection listener.
			if (provider instanceof IPostSelectionProvider post) {
				post.addPostSelectionChangedListener(postSelectionListener);
			}
		}
	}

	@Override
	public IEditorActionBarContributor getActionBarContributor() {
		return getOuterSite().getActionBarContributor();
	}

	@Override
	public IActionBars getActionBars() {
		return getOuterSite().getActionBars();
	}

	@Override
	public void registerContextMenu(MenuManager menuManager, ISelectionProvider provider,
			boolean includeEditorInput) {
		getOuterSite().registerContextMenu(menuManager, provider, includeEditorInput);
	}

	@Override
	public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider provider,
			boolean includeEditorInput) {
		getOuterSite().registerContextMenu(menuId, menuManager, provider, includeEditorInput);
	}

	@Override
	public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider provider) {
		getOuterSite().registerContextMenu(menuId, menuManager, provider);
	}

	@Override
	public void registerContextMenu(MenuManager menuManager, ISelectionProvider provider) {
		getOuterSite().registerContextMenu(menuManager, provider);
	}

	@Override
	public String getId() {
		return getOuterSite().getId();
	}

	@Override
	public String getPluginId() {
		return getOuterSite().getPluginId();
	}

	@Override
	public String getRegisteredName() {
		return getOuterSite().getRegisteredName();
	}

	@Override
	public IKeyBindingService getKeyBindingService() {
		IKeyBindingService service = getOuterSite().getKeyBindingService();
		// When the outer key binding service is nestable, it is asked for a service of its own for
		// this nested site; otherwise the outer service is shared as is.
		if (service instanceof INestableKeyBindingService nestable) {
			return nestable.getKeyBindingService(this);
		}
		return service;
	}

	/**
	 * Unlike the delegating getters, returns the nested editor rather than the outer part.
	 */
	@Override
	public IWorkbenchPart getPart() {
		return nestedEditor;
	}

	@Override
	public IWorkbenchPage getPage() {
		return getOuterSite().getPage();
	}

	@Override
	public Shell getShell() {
		return getOuterSite().getShell();
	}

	@Override
	public IWorkbenchWindow getWorkbenchWindow() {
		return getOuterSite().getWorkbenchWindow();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return getOuterSite().getAdapter(adapter);
	}

	@Override
	public <T> T getService(Class<T> api) {
		// Services come from the nested locator, not the outer site, whereas getAdapter above goes
		// straight to the outer site.
		return serviceLocator.getService(api);
	}

	@Override
	public boolean hasService(Class<?> api) {
		return serviceLocator.hasService(api);
	}
}
