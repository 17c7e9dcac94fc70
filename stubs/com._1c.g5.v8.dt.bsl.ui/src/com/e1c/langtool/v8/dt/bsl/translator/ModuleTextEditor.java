// Stand-in for the translation core's translator of a module's text.
package com.e1c.langtool.v8.dt.bsl.translator;

import org.eclipse.core.runtime.IProgressMonitor;

import com._1c.g5.v8.dt.bsl.model.Module;
import com.e1c.g5.dt.core.api.platform.BmOperationContext;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;

public class ModuleTextEditor {
    public ModuleTextEditor(Module module, IProjectTranslationProvider provider, BmOperationContext context) {
    }

    public void process(IProgressMonitor monitor) {
        throw new UnsupportedOperationException("stand-in: needed by J2");
    }

    public String getProcessedText() {
        throw new UnsupportedOperationException("stand-in: needed by J2");
    }
}
