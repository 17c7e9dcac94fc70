// Stand-in for the host IDE's plain text part of a documentation comment.
package com._1c.g5.v8.dt.bsl.documentation.comment;

public class TextPart {
    private final String text;

    public TextPart(BslDocumentationComment.Description parent, int lineNumber, String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
