// Stand-in for the host IDE's context of an operation on the BM model.
package com.e1c.g5.dt.core.api.platform;

import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com.e1c.g5.dt.core.api.naming.INamingService;

public class BmOperationContext {
    public BmOperationContext(INamingService namingService, IBmModelManager modelManager, Object transaction) {
        // the stand-in model needs no transaction
    }
}
