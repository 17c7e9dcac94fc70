// Stand-in for the host IDE's project manager (bound, no member called).
package com._1c.g5.v8.dt.core.platform;

public interface IDtProjectManager {
}
