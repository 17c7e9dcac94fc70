// Stand-in for the host IDE's lifecycle phases, in the order they run.
package com._1c.g5.v8.dt.lifecycle;

public enum LifecyclePhase {
    LINKING, STARTING
}
