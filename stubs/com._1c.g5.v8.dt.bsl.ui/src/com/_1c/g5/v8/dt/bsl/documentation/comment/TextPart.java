// Stand-in for the host IDE's plain text part of a documentation comment.
package com._1c.g5.v8.dt.bsl.documentation.comment;

public class TextPart {
    private final BslDocumentationComment.Description parent;
    private final int lineNumber;
    private final String text;

    public TextPart(BslDocumentationComment.Description parent, int lineNumber, String text) {
        this.parent = parent;
        this.lineNumber = lineNumber;
        this.text = text;
    }

    public BslDocumentationComment.Description getParent() {
        return parent;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getText() {
        return text;
    }
}
