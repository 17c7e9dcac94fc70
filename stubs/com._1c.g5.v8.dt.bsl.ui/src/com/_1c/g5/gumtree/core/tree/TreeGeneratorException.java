// Stand-in for the host IDE's failure to build a tree.
package com._1c.g5.gumtree.core.tree;

public class TreeGeneratorException extends Exception {
    private static final long serialVersionUID = 1L;

    public TreeGeneratorException(String message) {
        super(message);
    }
}
