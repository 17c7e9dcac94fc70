/*
 * Saves a side-by-side editor input into an IMemento and rebuilds it later. saveElement records,
 * for each of the left and right objects, the owning project's name and the object's URI under
 * separate keys. createElement reads both back through readEObject, which waits up to one minute
 * for the project's services to start and then resolves the URI in the project's BM model. If
 * either side resolves to null, the input is dropped; if either is an EMF proxy, a proxy input is
 * returned. The injected model manager and orchestrator are used only when restoring.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor;

import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;
import com._1c.g5.wiring.ServiceAccess;
import com.e1c.langtool.v8.dt.internal.bsl.ui.BslPlugin;
import com.google.inject.Inject;

import java.time.Duration;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class SideBySideEditorInputElementFactory implements IElementFactory {

	/**
	 * Returned by the persistable element's getFactoryId, so saved state is routed back to this
	 * factory for restoring.
	 */
	public static final String FACTORY_ID =
			"com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor.SideBySideEditorInputElementFactory";//$NON-NLS-1$

	/**
	 * Separate left and right key pairs let both objects share one memento.
	 */
	private static final String KEY_LEFT_OBJECT_PROJECT = "leftObjectProject"; //$NON-NLS-1$
	private static final String KEY_LEFT_OBJECT_URI = "leftObjectURI"; //$NON-NLS-1$
	private static final String KEY_RIGHT_OBJECT_PROJECT = "rightObjectProject"; //$NON-NLS-1$
	private static final String KEY_RIGHT_OBJECT_URI = "rightObjectURI"; //$NON-NLS-1$

	@Inject
	private IBmModelManager modelManager;

	@Inject
	private IWorkspaceOrchestrator workspaceOrchestrator;

	/**
	 * Used as lock object in Object.wait() call.
	 */
	private final Object waitLock = new Object();

	/**
	 * A null side writes no keys for that side.
	 */
	public static void saveElement(IMemento memento, SideBySideEditorInput input) {

		saveObject(memento, input.getLeftObject(), KEY_LEFT_OBJECT_PROJECT, KEY_LEFT_OBJECT_URI);
		saveObject(memento, input.getRightObject(), KEY_RIGHT_OBJECT_PROJECT, KEY_RIGHT_OBJECT_URI);
	}

	/**
	 * Throws IllegalStateException when the project, its name or the URI is missing. The project
	 * name is stored before the URI is checked, so a failure can leave only the project key
	 * written.
	 */
	private static void saveObject(IMemento memento, EObject object, String projectKey, String uriKey) {
		if (object == null) {
			return;
		}

		IResourceLookup resourceLookup = ServiceAccess.get(IResourceLookup.class);
		IProject project = resourceLookup.getProject(object);
		if (project == null) {
			throw new IllegalStateException("No project found for the model.");
		}

		String projectName = project.getName();
		if (projectName == null || projectName.length() == 0) {
			throw new IllegalStateException("Project has no name.");
		}

		memento.putString(projectKey, projectName);

		URI objectURI = getURI(object);
		if (objectURI == null) {
			throw new IllegalStateException("Model has no URI.");
		}

		memento.putString(uriKey, objectURI.toString());
	}

	@Override
	public IAdaptable createElement(IMemento memento) {

		// Both sides are always read, even when the left one fails.
		EObject leftObject = readEObject(memento, KEY_LEFT_OBJECT_PROJECT, KEY_LEFT_OBJECT_URI);
		EObject rightObject = readEObject(memento, KEY_RIGHT_OBJECT_PROJECT, KEY_RIGHT_OBJECT_URI);
		// Returning null tells the workbench that this element cannot be recreated.
		if (leftObject == null || rightObject == null) {
			return null;
		}

		// A single proxy side is enough to choose the proxy input for both.
		if (leftObject.eIsProxy() || rightObject.eIsProxy()) {
			return new SideBySideEditorProxyInput(leftObject, rightObject);
		}

		return new SideBySideEditorInput(leftObject, rightObject);
	}

	private EObject readEObject(IMemento memento, String projectKey, String uriKey) {

		String projectName = memento.getString(projectKey);

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (project == null) {
			throw new IllegalStateException("Unable to resolve the project.");
		}

		// Polls every 200 ms until the services start or one minute passes, which is about 300
		// waits at most. An interrupt is swallowed and the loop keeps going.
		long currentTime = System.currentTimeMillis();
		long stopTime = currentTime + Duration.ofMinutes(1).toMillis();
		while (!workspaceOrchestrator.isStarted(project) && currentTime < stopTime) {
			synchronized (waitLock) {
				try {
					waitLock.wait(200);
				} catch (InterruptedException e) {
				}
				currentTime = System.currentTimeMillis();
			}
		}

		// Checked again because the loop may have ended by timeout.
		boolean servicesReady = workspaceOrchestrator.isStarted(project);
		IBmModel model = modelManager.getModel(project);
		// Without started services or a BM model, the object is restored as a proxy
		if (!servicesReady || model == null) {
			// The restored object is an empty EObject carrying only the saved URI, so eIsProxy is
			// true and createElement picks the proxy input.
			URI proxyURI = URI.createURI(memento.getString(uriKey));

			EObject proxy = EcoreFactory.eINSTANCE.createEObject();
			((InternalEObject) proxy).eSetProxyURI(proxyURI);

			BslPlugin.logError("No BM model found for the project.");
			return proxy;
		}

		URI objectURI = URI.createURI(memento.getString(uriKey));
		EObject object = model.getEngine().resolve(objectURI, null);
		if (object == null) {
			BslPlugin.logError("Unable to resolve the model.");
			return null;
		}

		return object;
	}

	/**
	 * BM objects supply their own URI; other objects fall back to EcoreUtil, which builds the URI
	 * from the resource URI plus the fragment.
	 */
	private static URI getURI(EObject object) {
		if (object instanceof IBmObject) {
			return ((IBmObject)object).bmGetUri();
		}
		return EcoreUtil.getURI(object);
	}
}
