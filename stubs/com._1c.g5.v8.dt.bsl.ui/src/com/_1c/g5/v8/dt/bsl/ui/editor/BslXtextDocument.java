// Stand-in for the host IDE's BSL document: its text parsed on demand into an Xtext resource.
package com._1c.g5.v8.dt.bsl.ui.editor;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.text.Document;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.LazyStringInputStream;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;

import com._1c.g5.v8.dt.bsl.ui.standin.ModelObjects;

public class BslXtextDocument extends Document implements IAdaptable {
    private IFile file;

    public void setFile(IFile file) {
        this.file = file;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return adapter.isInstance(file) ? adapter.cast(file) : null;
    }

    /**
     * Parses the text anew on each call, unlike an Xtext document, which runs the work on the one
     * resource it keeps in step with its text.
     */
    public <T> T readOnly(IUnitOfWork<T, XtextResource> work) {
        XtextResource resource = (XtextResource)ModelObjects.newResourceSet().createResource(
            file == null ? URI.createURI("document.bsl") : URI.createPlatformResourceURI(file.getFullPath().toString(), true));
        try {
            resource.load(new LazyStringInputStream(get(), "UTF-8"), null);
            return work.exec(resource);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public <T> T readOnlyDataModel(IUnitOfWork<T, XtextResource> work) {
        return readOnly(work);
    }
}
