package com.e1c.langtool.v8.dt.internal.bsl.ui;

import com.google.inject.Guice;
import com.google.inject.Injector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator of the bundle: keeps the default instance, the Guice injector of the bundle and logs
 * through the bundle's log.
 */
public class BslPlugin extends Plugin {

	/**
	 * Values taken by getDefault and the log methods are valid only while the bundle is started.
	 */
	public static final String PLUGIN_ID = "com.e1c.langtool.v8.dt.bsl.ui"; //$NON-NLS-1$

	private static BslPlugin plugin;

	private Injector injector;

	public static BslPlugin getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start succeeds, so getDefault returns null before start and after
		// stop.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		// Cleared so a restarted bundle builds a fresh injector on its next getInjector call.
		injector = null;
		super.stop(context);
	}

	/**
	 * Creates the injector on first use, from the external services and the bundle's own bindings.
	 */
	public synchronized Injector getInjector() {
		if (injector == null) {
			injector = Guice.createInjector(new ExternalDependenciesModule(this), new InternalServicesModule(this));
		}
		return injector;
	}

	public static IStatus createErrorStatus(String message, Throwable throwable) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message, throwable);
	}

	public static void logError(String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}

	public static void logError(Throwable throwable) {
		log(createErrorStatus(throwable.getMessage(), throwable));
	}

	public static void logInfo(String message) {
		log(new Status(IStatus.INFO, PLUGIN_ID, message));
	}

	/**
	 * Requires a started bundle, because plugin is null before start and after stop.
	 */
	private static void log(IStatus status) {
		plugin.getLog().log(status);
	}
}
