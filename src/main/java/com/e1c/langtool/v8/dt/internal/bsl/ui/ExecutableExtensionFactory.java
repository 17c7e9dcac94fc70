package com.e1c.langtool.v8.dt.internal.bsl.ui;

import com._1c.g5.wiring.AbstractGuiceAwareExecutableExtensionFactory;
import com.google.inject.Injector;

import org.osgi.framework.Bundle;

//used To create classes of org.eclipse.core.runtime.IExecutableExtension type defined in ui part of the plugin 
public class ExecutableExtensionFactory extends AbstractGuiceAwareExecutableExtensionFactory {

	/**
	 * Bundle whose classes the factory loads when creating extensions.
	 */
	@Override
	protected Bundle getBundle() {
		return BslPlugin.getDefault().getBundle();
	}

	@Override
	protected Injector getInjector() {
		return BslPlugin.getDefault().getInjector();
	}

}
