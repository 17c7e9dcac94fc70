// Stand-in for the host IDE's service states.
package com._1c.g5.v8.dt.lifecycle;

public enum ServiceState {
    STOPPED, STARTING, STARTED, STOPPING
}
