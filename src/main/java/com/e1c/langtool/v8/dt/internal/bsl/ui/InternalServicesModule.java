/*
 * Binds BslContentWriterExtension in singleton scope, so every injection served through this
 * module shares one instance of it.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui;

import com._1c.g5.wiring.AbstractServiceAwareModule;
import com.e1c.langtool.v8.dt.internal.bsl.ui.i18n.extension.BslContentWriterExtension;
import com.google.inject.Singleton;

import org.eclipse.core.runtime.Plugin;

public class InternalServicesModule extends AbstractServiceAwareModule {

	public InternalServicesModule(Plugin plugin) {
		super(plugin);
	}

	@Override
	protected void doConfigure() {
	 	bind(BslContentWriterExtension.class).in(Singleton.class);
	}

}
