// Stand-in for the translation core's document processing settings.
package com.e1c.langtool.v8.dt.documentprocessingsettings;

public interface IDocumentProcessingSettingsManager {
    boolean isDocumentSaveProcessingEnabled();
}
