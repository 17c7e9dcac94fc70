// Stand-in for the host IDE's provider of the documentation comment lines of a method.
package com._1c.g5.v8.dt.bsl.documentation.comment;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.INode;

public class BslMultiLineCommentDocumentationProvider {

    public List<INode> getDocumentationNodes(EObject object) {
        throw new UnsupportedOperationException("stand-in: needed by J6");
    }
}
