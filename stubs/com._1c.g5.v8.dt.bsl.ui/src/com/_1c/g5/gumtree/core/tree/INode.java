// Stand-in for the host IDE's tree node of the GumTree comparison.
package com._1c.g5.gumtree.core.tree;

import java.util.List;

public interface INode {
    String getTokenName();

    int getPos();

    List<INode> getChildren();

    void addChild(INode child);
}
