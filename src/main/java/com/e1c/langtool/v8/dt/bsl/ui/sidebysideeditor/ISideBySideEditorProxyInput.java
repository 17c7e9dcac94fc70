package com.e1c.langtool.v8.dt.bsl.ui.sidebysideeditor;

//	Marker interface for side-by-side editor inputs that act as proxies
public interface ISideBySideEditorProxyInput extends ISideBySideEditorInput {

}
