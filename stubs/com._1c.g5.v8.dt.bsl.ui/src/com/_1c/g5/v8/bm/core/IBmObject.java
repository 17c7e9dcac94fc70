// Stand-in for the host IDE's model objects kept by the BM engine.
package com._1c.g5.v8.bm.core;

import org.eclipse.emf.common.util.URI;

public interface IBmObject {
    URI bmGetUri();
}
