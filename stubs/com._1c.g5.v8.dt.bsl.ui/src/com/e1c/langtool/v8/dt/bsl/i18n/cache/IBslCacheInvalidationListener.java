// Stand-in for the translation core's listener of invalidated BSL contents.
package com.e1c.langtool.v8.dt.bsl.i18n.cache;

import org.eclipse.core.resources.IFile;

public interface IBslCacheInvalidationListener {
    void invalidated(IFile file);
}
