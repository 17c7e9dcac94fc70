// Stand-in host: the lifecycle that creates the services contributed to lifecycleServices and runs their
// participant methods phase by phase, once, when the host links its services.
package com._1c.g5.v8.dt.bsl.ui.standin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import com._1c.g5.v8.dt.lifecycle.LifecycleParticipant;
import com._1c.g5.v8.dt.lifecycle.LifecyclePhase;

public class Lifecycle extends Job {

    public Lifecycle() {
        super("Link lifecycle services"); //$NON-NLS-1$
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        List<Object> services = new ArrayList<>();
        for (IConfigurationElement element : Platform.getExtensionRegistry()
            .getConfigurationElementsFor(Activator.PLUGIN_ID + ".lifecycleServices")) { //$NON-NLS-1$
            try {
                services.add(element.createExecutableExtension("class")); //$NON-NLS-1$
            } catch (CoreException e) {
                return e.getStatus();
            }
        }
        for (LifecyclePhase phase : LifecyclePhase.values()) {
            for (Object service : services) {
                for (Method method : service.getClass().getMethods()) {
                    LifecycleParticipant participant = method.getAnnotation(LifecycleParticipant.class);
                    if (participant != null && participant.phase() == phase) {
                        try {
                            method.invoke(service);
                        } catch (ReflectiveOperationException e) {
                            return new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getMessage(), e);
                        }
                    }
                }
            }
        }
        return Status.OK_STATUS;
    }
}
