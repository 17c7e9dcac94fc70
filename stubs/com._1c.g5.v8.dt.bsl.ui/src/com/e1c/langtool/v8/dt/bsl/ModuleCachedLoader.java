// Stand-in for the translation core's loader of the module of a BSL file.
package com.e1c.langtool.v8.dt.bsl;

import org.eclipse.core.resources.IFile;
import org.eclipse.xtext.util.CancelIndicator;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.ui.standin.ModelObjects;

public class ModuleCachedLoader {

    public Module getModule(IFile file, CancelIndicator cancelIndicator) {
        return ModelObjects.load(file);
    }
}
