// Stand-in for the translation core's preprocessor of BSL files on load.
package com.e1c.langtool.v8.dt.bsl.i18n.loader;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;

public interface IBslLoadingPreprocessor {
    boolean isFileCanBeProcessed(IFile file);

    InputStream processFile(IFile file, boolean force, InputStream originalStream);
}
