// Stand-in for the host IDE's tree node: a token name, a source offset and children.
package com._1c.g5.gumtree.core.tree;

import java.util.ArrayList;
import java.util.List;

public class Node implements INode {
    private final String tokenName;
    private final int pos;
    private final List<INode> children = new ArrayList<>();

    public Node(String tokenName, int pos) {
        this.tokenName = tokenName;
        this.pos = pos;
    }

    /** A copy of the node without its children. */
    public Node(Node node) {
        this(node.tokenName, node.pos);
    }

    @Override
    public String getTokenName() {
        return tokenName;
    }

    @Override
    public int getPos() {
        return pos;
    }

    @Override
    public List<INode> getChildren() {
        return children;
    }

    @Override
    public void addChild(INode child) {
        children.add(child);
    }
}
