/*
 * Holds the side-by-side editor's localized strings, which NLS fills in from the bundle when the
 * class loads.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor;

import org.eclipse.osgi.util.NLS;

/**
 * Messages
 *
 */
public final class Messages extends NLS{
    
    /**
     * Bundle base name; its keys must match the field names below.
     */
    private static final String BUNDLE_NAME = "com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor.messages"; //$NON-NLS-1$
    
    public static String CompareBslTranslationAbstractHandler__N__Translated_preview;
    public static String SideBySideEditor_Page_Title_Path_Separator;
    public static String SideBySideEditor_NoLinkedProjectsFound_Title;
    public static String SideBySideEditor_NoLinkedProjectsFound_Message;
    public static String SideBySideEditor_ProjectSelectionDialog_Title;
    public static String SideBySideEditor_DocumentMappingUpdateJob_Title;
    
    static {
        // Assigns each public static String field its value from the bundle under the same key.
        initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Never instantiated; only the static fields are used.
     */
    private Messages() {
    }
}
