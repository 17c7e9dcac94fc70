// Stand-in for the host IDE's holder of the BSL document provider extension.
package com._1c.g5.v8.dt.bsl.ui.editor;

public interface IBslDocumentProviderExtensionManager {
    void setProviderExtension(IBslDocumentProviderExtension extension);

    IBslDocumentProviderExtension getProviderExtension();
}
