// Stand-in for the translation core's writer of documentation comments.
package com.e1c.langtool.v8.dt.bsl.comment;

import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment;

public class BslDocCommentSerializer {
    private boolean ignoreLineNumbers;

    public void setIgnoreLineNumbers(boolean ignoreLineNumbers) {
        this.ignoreLineNumbers = ignoreLineNumbers;
    }

    public String serialize(BslDocumentationComment comment, boolean isRu, boolean oldFormat) {
        throw new UnsupportedOperationException("stand-in: needed by J6");
    }
}
