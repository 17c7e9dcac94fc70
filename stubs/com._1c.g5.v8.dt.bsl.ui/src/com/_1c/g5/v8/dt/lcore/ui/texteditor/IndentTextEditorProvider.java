// Stand-in for the host IDE's indentation settings of text editors: one tab.
package com._1c.g5.v8.dt.lcore.ui.texteditor;

public class IndentTextEditorProvider {

    public String getIndent() {
        return "\t";
    }

    /** Blanks and tabs of the text kept, anything else made a blank. */
    public String convertToIndent(String text) {
        return text.replaceAll("[^\t ]", " ");
    }
}
