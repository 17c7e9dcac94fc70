// Stand-in for the host IDE's string literal content types, read from annotations such as "// @NStr" written in
// a comment at the end of the literal's last line or between the start of its statement and the literal.
package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

import com._1c.g5.v8.dt.bsl.model.Statement;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;

public class StringLiteralTypeComputer implements IStringLiteralTypeComputer {
    static final List<LiteralType> TYPES = List.of(new LiteralType("NStr", "НСтр"), new LiteralType("Query", "Запрос")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    @Override
    public LiteralType getType(String name) {
        return TYPES.stream().filter(t -> t.getName().equalsIgnoreCase(name) || t.getNameRu().equalsIgnoreCase(name))
            .findFirst().orElse(null);
    }

    @Override
    public Collection<LiteralType> getAnnotatedTypes(StringLiteral literal) {
        return getAnnotationNodes(literal).keySet();
    }

    @Override
    public Map<LiteralType, INode> getAnnotationNodes(StringLiteral literal) {
        Map<LiteralType, INode> result = new LinkedHashMap<>();
        ICompositeNode node = NodeModelUtils.findActualNodeFor(literal);
        ICompositeNode statement = NodeModelUtils.findActualNodeFor(org.eclipse.xtext.EcoreUtil2.getContainerOfType(literal, Statement.class));
        for (ILeafNode leaf : node.getRootNode().getLeafNodes()) {
            boolean before = statement != null && leaf.getOffset() >= statement.getOffset() && leaf.getOffset() < node.getOffset();
            boolean after = leaf.getOffset() >= node.getEndOffset() && leaf.getStartLine() == node.getEndLine();
            if (leaf.isHidden() && leaf.getText().startsWith("//") && (before || after)) { //$NON-NLS-1$
                for (LiteralType type : TYPES) {
                    if (TypeUtil.annotation(type, leaf.getText()) >= 0) {
                        result.putIfAbsent(type, leaf);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int indexOnLastLine(StringLiteral literal) {
        return TypeUtil.getStringLiteralsInLine(literal).indexOf(literal);
    }
}
