package com.e1c.langtool.v8.dt.bsl.ui.sidebysideeditor;

/**
 * Constants shared by the side-by-side BSL editor code; the editor id must match the id the editor
 * is registered under.
 */
public class CommonConstants {

	// Identifier of the side-by-side BSL editor
	public static final String EDITOR_ID_SIDE_BY_SIDE = "com.e1c.langtool.v8.dt.bsl.ui.sidebysideeditor.SideBySideBslEditor"; //$NON-NLS-1$
}
