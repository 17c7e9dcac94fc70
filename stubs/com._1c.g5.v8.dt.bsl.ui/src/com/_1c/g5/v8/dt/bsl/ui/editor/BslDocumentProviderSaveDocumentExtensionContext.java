// Stand-in for the host IDE's context of a save that the extension may change: the document set here is written.
package com._1c.g5.v8.dt.bsl.ui.editor;

import org.eclipse.jface.text.IDocument;

public class BslDocumentProviderSaveDocumentExtensionContext {
    private IDocument document;
    private Object clientContext;

    public BslDocumentProviderSaveDocumentExtensionContext(IDocument document) {
        this.document = document;
    }

    public IDocument getDocument() {
        return document;
    }

    public void setDocument(IDocument document) {
        this.document = document;
    }

    public Object getClientContext() {
        return clientContext;
    }

    public void setClientContext(Object clientContext) {
        this.clientContext = clientContext;
    }
}
