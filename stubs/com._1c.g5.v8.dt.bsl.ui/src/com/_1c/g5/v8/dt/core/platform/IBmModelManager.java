// Stand-in for the host IDE's BM model manager.
package com._1c.g5.v8.dt.core.platform;

import java.util.function.Function;

import org.eclipse.core.resources.IProject;

import com._1c.g5.v8.bm.integration.IBmModel;

public interface IBmModelManager {
    IBmModel getModel(IProject project);

    <T> T executeReadOnlyTask(IProject project, Function<Object, T> task);
}
