// Stand-in for the host IDE's services orchestrator.
package com._1c.g5.v8.dt.lifecycle;

public interface IServicesOrchestrator {
    void addListener(IServiceContextLifecycleListener listener);

    void removeListener(IServiceContextLifecycleListener listener);
}
