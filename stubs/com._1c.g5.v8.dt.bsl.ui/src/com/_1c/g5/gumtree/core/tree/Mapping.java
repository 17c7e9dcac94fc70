// Stand-in for the host IDE's pair of matched nodes.
package com._1c.g5.gumtree.core.tree;

public record Mapping(INode getFirst, INode getSecond) {
}
