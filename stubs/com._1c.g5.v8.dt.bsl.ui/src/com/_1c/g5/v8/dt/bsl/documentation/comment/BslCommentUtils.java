// Stand-in for the host IDE's parser of documentation comments.
package com._1c.g5.v8.dt.bsl.documentation.comment;

import org.eclipse.emf.ecore.EObject;

public final class BslCommentUtils {
    private BslCommentUtils() {
    }

    public static BslDocumentationComment parseTemplateComment(EObject method, boolean oldFormat,
        BslMultiLineCommentDocumentationProvider provider) {
        throw new UnsupportedOperationException("stand-in: needed by J6");
    }
}
