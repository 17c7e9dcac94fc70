// Stand-in for the host IDE's tree of a BSL module for GumTree: EClass names and source offsets.
package com._1c.g5.v8.dt.bsl.gumtree.tree.generator;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

import com._1c.g5.gumtree.core.tree.INode;
import com._1c.g5.gumtree.core.tree.Node;
import com._1c.g5.gumtree.core.tree.TreeGeneratorException;

public class BslTreeGenerator {

    public BslTreeGenerator(IDocument document) {
    }

    @SuppressWarnings("unused") // called by reflection
    private INode generateGumTreeAST(EObject object) throws TreeGeneratorException {
        if (object == null) {
            throw new TreeGeneratorException("No model to build the tree of");
        }
        ICompositeNode node = NodeModelUtils.findActualNodeFor(object);
        INode result = new Node(object.eClass().getName(), node == null ? 0 : node.getOffset());
        for (EObject child : object.eContents()) {
            result.addChild(generateGumTreeAST(child));
        }
        return result;
    }
}
