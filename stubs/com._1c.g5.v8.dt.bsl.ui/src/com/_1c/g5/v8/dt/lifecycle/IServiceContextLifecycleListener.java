// Stand-in for the host IDE's listener of service context states.
package com._1c.g5.v8.dt.lifecycle;

public interface IServiceContextLifecycleListener {
    void contextStateChanged(ILifecycleContext context, ServiceState newState);
}
