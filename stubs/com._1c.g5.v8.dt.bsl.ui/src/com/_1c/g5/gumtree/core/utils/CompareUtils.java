// Stand-in for the host IDE's tree comparison: hands the matching on to GumTree.
package com._1c.g5.gumtree.core.utils;

import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import com._1c.g5.gumtree.core.tree.INode;
import com._1c.g5.gumtree.core.tree.Mapping;
import com._1c.g5.gumtree.core.tree.MappingStore;
import com.github.gumtreediff.matchers.CompositeMatchers;
import com.github.gumtreediff.tree.Tree;
import com.github.gumtreediff.tree.TreeContext;
import com.github.gumtreediff.tree.TypeSet;

public final class CompareUtils {
    private CompareUtils() {
    }

    public static MappingStore compareTwoTrees(INode left, INode right, int options, IProgressMonitor monitor) {
        Map<Tree, INode> nodes = new IdentityHashMap<>();
        Tree leftTree = toTree(new TreeContext(), left, nodes);
        Tree rightTree = toTree(new TreeContext(), right, nodes);
        MappingStore result = new MappingStore();
        new CompositeMatchers.ClassicGumtree().match(leftTree, rightTree)
            .forEach(m -> result.add(new Mapping(nodes.get(m.first), nodes.get(m.second))));
        return result;
    }

    private static Tree toTree(TreeContext context, INode node, Map<Tree, INode> nodes) {
        Tree tree = context.createTree(TypeSet.type(node.getTokenName()), Tree.NO_LABEL);
        tree.setPos(node.getPos());
        nodes.put(tree, node);
        for (INode child : node.getChildren()) {
            tree.addChild(toTree(context, child, nodes));
        }
        return tree;
    }
}
