// Stand-in for the host IDE's string literal content types, read from annotations in comments.
package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import java.util.Collection;
import java.util.Map;

import org.eclipse.xtext.nodemodel.INode;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;

public class StringLiteralTypeComputer implements IStringLiteralTypeComputer {

    @Override
    public LiteralType getType(String name) {
        throw new UnsupportedOperationException("stand-in: needed by J8");
    }

    @Override
    public Collection<LiteralType> getAnnotatedTypes(StringLiteral literal) {
        throw new UnsupportedOperationException("stand-in: needed by J8");
    }

    @Override
    public Map<LiteralType, INode> getAnnotationNodes(StringLiteral literal) {
        throw new UnsupportedOperationException("stand-in: needed by J9");
    }

    @Override
    public int indexOnLastLine(StringLiteral literal) {
        throw new UnsupportedOperationException("stand-in: needed by J9");
    }
}
