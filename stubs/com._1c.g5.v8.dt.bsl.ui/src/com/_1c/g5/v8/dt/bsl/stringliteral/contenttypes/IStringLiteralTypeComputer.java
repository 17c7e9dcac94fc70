// Stand-in for the host IDE's computer of string literal content types.
package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import java.util.Collection;
import java.util.Map;

import org.eclipse.xtext.nodemodel.INode;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com.google.inject.ImplementedBy;

@ImplementedBy(StringLiteralTypeComputer.class)
public interface IStringLiteralTypeComputer {
    LiteralType getType(String name);

    Collection<LiteralType> getAnnotatedTypes(StringLiteral literal);

    Map<LiteralType, INode> getAnnotationNodes(StringLiteral literal);

    int indexOnLastLine(StringLiteral literal);
}
