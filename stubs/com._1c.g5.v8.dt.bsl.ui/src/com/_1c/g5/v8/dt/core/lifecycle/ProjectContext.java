// Stand-in for the host IDE's lifecycle context of one project.
package com._1c.g5.v8.dt.core.lifecycle;

import org.eclipse.core.resources.IProject;

import com._1c.g5.v8.dt.lifecycle.ILifecycleContext;

public class ProjectContext implements ILifecycleContext {
    private final IProject project;

    public ProjectContext(IProject project) {
        this.project = project;
    }

    public IProject getProject() {
        return project;
    }
}
