// Stand-in for the host IDE's BSL document provider: hands loads, saves and connections to the registered extension.
package com._1c.g5.v8.dt.bsl.ui.editor;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProviderExtension5;

import com._1c.g5.wiring.ServiceAccess;

public class BslXtextDocumentProvider extends FileDocumentProvider implements IDocumentProviderExtension5 {

    private static IBslDocumentProviderExtension extension() {
        return ServiceAccess.get(IBslDocumentProviderExtensionManager.class).getProviderExtension();
    }

    @Override
    protected IDocument createEmptyDocument() {
        return new BslXtextDocument();
    }

    @Override
    protected IDocument createDocument(Object element) throws CoreException {
        IDocument document = super.createDocument(element);
        if (document instanceof BslXtextDocument bslDocument && element instanceof IFileEditorInput input) {
            bslDocument.setFile(input.getFile());
        }
        return document;
    }

    @Override
    protected boolean setDocumentContent(IDocument document, IEditorInput editorInput, String encoding)
        throws CoreException {
        IBslDocumentProviderExtension extension = extension();
        if (editorInput instanceof IFileEditorInput input && extension != null) {
            IFile file = input.getFile();
            InputStream stream = extension.replaceStreamOnDocumentLoad(file, file.getContents(true));
            setDocumentContent(document, stream, encoding);
            return true;
        }
        return super.setDocumentContent(document, editorInput, encoding);
    }

    /** The first connection of an editor input to this provider. */
    @Override
    protected ElementInfo createElementInfo(Object element) throws CoreException {
        ElementInfo info = super.createElementInfo(element);
        IBslDocumentProviderExtension extension = extension();
        if (extension != null && element instanceof IEditorInput input) {
            extension.onConnect(this, input);
        }
        return info;
    }

    /** The last disconnection of an editor input from this provider. */
    @Override
    protected void disposeElementInfo(Object element, ElementInfo info) {
        super.disposeElementInfo(element, info);
        IBslDocumentProviderExtension extension = extension();
        if (extension != null && element instanceof IEditorInput input) {
            extension.onDisconnect(this, input);
        }
    }

    @Override
    protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite)
        throws CoreException {
        IBslDocumentProviderExtension extension = extension();
        if (extension == null) {
            super.doSaveDocument(monitor, element, document, overwrite);
            return;
        }
        BslDocumentProviderSaveDocumentExtensionContext context =
            new BslDocumentProviderSaveDocumentExtensionContext(document);
        extension.beforeSaveDocument(context, monitor, element, overwrite);
        super.doSaveDocument(monitor, element, context.getDocument(), overwrite);
        extension.afterSaveDocument(context, monitor, element, overwrite);
    }

    /** In sync while the file is and the document was read from or saved to the file's current state. */
    @Override
    public boolean isSynchronized(Object element) {
        return super.isSynchronized(element) && getModificationStamp(element) == getSynchronizationStamp(element);
    }

    /** A save refused because the file changed on the file system, so the editor asks whether to overwrite it. */
    @Override
    public boolean isNotSynchronizedException(Object element, CoreException exception) {
        return exception.getStatus().getCode() == IResourceStatus.OUT_OF_SYNC_LOCAL;
    }
}
