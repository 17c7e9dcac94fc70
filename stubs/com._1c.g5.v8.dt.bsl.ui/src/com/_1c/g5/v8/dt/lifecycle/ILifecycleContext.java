// Stand-in for the host IDE's lifecycle context of a group of services.
package com._1c.g5.v8.dt.lifecycle;

public interface ILifecycleContext {
}
