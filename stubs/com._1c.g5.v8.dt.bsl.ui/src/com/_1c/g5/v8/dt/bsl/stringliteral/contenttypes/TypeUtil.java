// Stand-in for the host IDE's helpers of string literal type annotations.
package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.Tuples;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;

public final class TypeUtil {
    private TypeUtil() {
    }

    /** The offset in the comment of " @Type" (English or Russian name), or -1. */
    static int annotation(LiteralType type, String comment) {
        Matcher matcher = Pattern.compile("\\s*@(" + type.getName() + "|" + type.getNameRu() + ")\\b", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(comment);
        return matcher.find() ? matcher.start() : -1;
    }

    /** The range of the annotation of the type: the whole comment when it holds no other annotation. */
    public static Pair<Integer, Integer> getAnnotationOffsetAndLength(LiteralType type, ICompositeNode ownerNode,
        int index, INode annotationNode) {
        String comment = annotationNode.getText().stripTrailing();
        int start = annotation(type, comment);
        Matcher end = Pattern.compile("@\\p{L}+").matcher(comment); //$NON-NLS-1$
        end.find(start);
        if (comment.substring(2, start).isBlank() && comment.substring(end.end()).isBlank()) {
            return Tuples.create(annotationNode.getOffset(), comment.length());
        }
        return Tuples.create(annotationNode.getOffset() + start, end.end() - start);
    }

    /** The string literals of the module that end on the line the literal ends on. */
    public static List<StringLiteral> getStringLiteralsInLine(StringLiteral literal) {
        int line = NodeModelUtils.findActualNodeFor(literal).getEndLine();
        return EcoreUtil2.getAllContentsOfType(EcoreUtil2.getRootContainer(literal), StringLiteral.class).stream()
            .filter(l -> NodeModelUtils.findActualNodeFor(l).getEndLine() == line).toList();
    }
}
