// Stand-in for the host IDE's extension of the BSL document provider.
package com._1c.g5.v8.dt.bsl.ui.editor;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;

public interface IBslDocumentProviderExtension {
    void onConnect(BslXtextDocumentProvider provider, IEditorInput editorInput);

    void onDisconnect(BslXtextDocumentProvider provider, IEditorInput editorInput);

    InputStream replaceStreamOnDocumentLoad(IFile file, InputStream originalStream);

    void beforeSaveDocument(BslDocumentProviderSaveDocumentExtensionContext context, IProgressMonitor monitor,
        Object element, boolean overwrite);

    void afterSaveDocument(BslDocumentProviderSaveDocumentExtensionContext context, IProgressMonitor monitor,
        Object element, boolean overwrite);
}
