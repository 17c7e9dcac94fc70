// Stand-in for the host IDE's provider of the documentation comment lines of a method: the comment lines right
// above it, with no blank line between.
package com._1c.g5.v8.dt.bsl.documentation.comment;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

public class BslMultiLineCommentDocumentationProvider {

    public List<INode> getDocumentationNodes(EObject object) {
        ICompositeNode node = NodeModelUtils.findActualNodeFor(object);
        List<ILeafNode> leaves = new ArrayList<>();
        node.getRootNode().getLeafNodes().forEach(leaves::add);
        List<INode> result = new ArrayList<>();
        for (int i = leaves.size() - 1; i >= 0; i--) {
            ILeafNode leaf = leaves.get(i);
            if (leaf.getOffset() >= node.getOffset()) {
                continue;
            }
            if (!leaf.isHidden() || leaf.getText().contains("\n") && !leaf.getText().startsWith("//")) { //$NON-NLS-1$ //$NON-NLS-2$
                break;
            }
            if (leaf.getText().startsWith("//")) { //$NON-NLS-1$
                result.add(0, leaf);
            }
        }
        return result;
    }
}
