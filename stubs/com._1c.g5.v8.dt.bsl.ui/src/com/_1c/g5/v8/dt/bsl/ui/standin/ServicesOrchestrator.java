// Stand-in host: the services orchestrator, telling its listeners when a project's services change state.
package com._1c.g5.v8.dt.bsl.ui.standin;

import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;

import com._1c.g5.v8.dt.core.lifecycle.ProjectContext;
import com._1c.g5.v8.dt.lifecycle.IServiceContextLifecycleListener;
import com._1c.g5.v8.dt.lifecycle.IServicesOrchestrator;
import com._1c.g5.v8.dt.lifecycle.ServiceState;

public class ServicesOrchestrator implements IServicesOrchestrator {
    private final CopyOnWriteArrayList<IServiceContextLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(IServiceContextLifecycleListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(IServiceContextLifecycleListener listener) {
        listeners.remove(listener);
    }

    public void projectStateChanged(IProject project, ServiceState state) {
        ProjectContext context = new ProjectContext(project);
        listeners.forEach(listener -> listener.contextStateChanged(context, state));
    }
}
