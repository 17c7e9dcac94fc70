// Stand-in for the host IDE's workspace orchestrator.
package com._1c.g5.v8.dt.core.platform;

import org.eclipse.core.resources.IProject;

public interface IWorkspaceOrchestrator {
    boolean isStarted(IProject project);
}
