// Stand-in for the translation core's translator of a module's text: each keyword and name of the text is put
// through the translation provider; comments, blanks and literals stay as they are.
package com.e1c.langtool.v8.dt.bsl.translator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

import com._1c.g5.v8.dt.bsl.model.Module;
import com.e1c.g5.dt.core.api.platform.BmOperationContext;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;

public class ModuleTextEditor {
    private final Module module;
    private final IProjectTranslationProvider provider;
    private String processedText;

    public ModuleTextEditor(Module module, IProjectTranslationProvider provider, BmOperationContext context) {
        this.module = module;
        this.provider = provider;
    }

    public void process(IProgressMonitor monitor) {
        StringBuilder text = new StringBuilder();
        for (ILeafNode leaf : NodeModelUtils.getNode(module).getRootNode().getLeafNodes()) {
            boolean word = !leaf.isHidden() && (leaf.getGrammarElement() instanceof Keyword
                || leaf.getGrammarElement() instanceof RuleCall call && "ID".equals(call.getRule().getName())); //$NON-NLS-1$
            text.append(word ? provider.translate(leaf.getText()) : leaf.getText());
        }
        processedText = text.toString();
    }

    public String getProcessedText() {
        return processedText;
    }
}
