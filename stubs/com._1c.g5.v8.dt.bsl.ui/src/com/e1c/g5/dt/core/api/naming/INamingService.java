// Stand-in for the host IDE's naming service (bound, no member called).
package com.e1c.g5.dt.core.api.naming;

public interface INamingService {
}
