// Stand-in for the host IDE's helpers of string literal type annotations.
package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import java.util.List;

import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.util.Pair;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;

public final class TypeUtil {
    private TypeUtil() {
    }

    public static Pair<Integer, Integer> getAnnotationOffsetAndLength(LiteralType type, ICompositeNode ownerNode,
        int index, INode annotationNode) {
        throw new UnsupportedOperationException("stand-in: needed by J8");
    }

    public static List<StringLiteral> getStringLiteralsInLine(StringLiteral literal) {
        throw new UnsupportedOperationException("stand-in: needed by J8");
    }
}
