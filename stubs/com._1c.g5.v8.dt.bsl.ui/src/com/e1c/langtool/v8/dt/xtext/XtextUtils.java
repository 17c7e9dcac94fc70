// Stand-in for the translation core's Xtext helpers.
package com.e1c.langtool.v8.dt.xtext;

import java.util.function.Consumer;

import org.eclipse.xtext.nodemodel.INode;

public final class XtextUtils {
    private XtextUtils() {
    }

    /** Hands each node of the tree, the root first, to the visitor. */
    public static void walkParseTree(INode root, Consumer<INode> visitor) {
        root.getAsTreeIterable().forEach(visitor);
    }
}
