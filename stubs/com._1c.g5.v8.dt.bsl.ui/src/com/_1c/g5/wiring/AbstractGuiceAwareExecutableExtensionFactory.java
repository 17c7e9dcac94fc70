// Stand-in for the host IDE's extension factory: "Factory:class.Name" is created by the bundle's injector.
package com._1c.g5.wiring;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

import com.google.inject.Injector;

public abstract class AbstractGuiceAwareExecutableExtensionFactory
    implements IExecutableExtensionFactory, IExecutableExtension {

    private IConfigurationElement config;
    private String propertyName;
    private String className;

    protected abstract Bundle getBundle();

    protected abstract Injector getInjector();

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
        this.config = config;
        this.propertyName = propertyName;
        this.className = (String)data;
    }

    @Override
    public Object create() throws CoreException {
        try {
            Object result = getInjector().getInstance(getBundle().loadClass(className));
            if (result instanceof IExecutableExtension extension) {
                extension.setInitializationData(config, propertyName, null);
            }
            return result;
        } catch (Exception | LinkageError e) {
            throw new CoreException(new Status(IStatus.ERROR, getBundle().getSymbolicName(),
                "Cannot create " + className, e));
        }
    }
}
