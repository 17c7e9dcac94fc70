// Stand-in for the Xtext UI's editor: a text editor on a document parsed by the BSL language.
package org.eclipse.xtext.ui.editor;

import org.eclipse.ui.editors.text.TextEditor;

import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextDocument;
import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextDocumentProvider;

public class XtextEditor extends TextEditor {

    public XtextEditor() {
        setDocumentProvider(new BslXtextDocumentProvider());
    }

    public BslXtextDocument getDocument() {
        return (BslXtextDocument)getDocumentProvider().getDocument(getEditorInput());
    }
}
