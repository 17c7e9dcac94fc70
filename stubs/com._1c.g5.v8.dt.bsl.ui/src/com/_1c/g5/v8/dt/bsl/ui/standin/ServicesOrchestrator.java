// Stand-in host: the services orchestrator, telling its listeners when a project's services start (on its opening).
package com._1c.g5.v8.dt.bsl.ui.standin;

import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;

import com._1c.g5.v8.dt.core.lifecycle.ProjectContext;
import com._1c.g5.v8.dt.lifecycle.IServiceContextLifecycleListener;
import com._1c.g5.v8.dt.lifecycle.IServicesOrchestrator;
import com._1c.g5.v8.dt.lifecycle.ServiceState;

public class ServicesOrchestrator implements IServicesOrchestrator {
    private final CopyOnWriteArrayList<IServiceContextLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    /** A project's services start when the project opens. */
    public ServicesOrchestrator() {
        ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> {
            for (IResourceDelta delta : event.getDelta().getAffectedChildren()) {
                if ((delta.getFlags() & IResourceDelta.OPEN) != 0 && delta.getResource() instanceof IProject project
                    && project.isOpen()) {
                    projectStateChanged(project, ServiceState.STARTED);
                }
            }
        }, IResourceChangeEvent.POST_CHANGE);
    }

    @Override
    public void addListener(IServiceContextLifecycleListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(IServiceContextLifecycleListener listener) {
        listeners.remove(listener);
    }

    private void projectStateChanged(IProject project, ServiceState state) {
        ProjectContext context = new ProjectContext(project);
        listeners.forEach(listener -> listener.contextStateChanged(context, state));
    }
}
