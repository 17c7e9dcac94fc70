// Stand-in for the host IDE's service access: looks a service up in the OSGi service registry.
package com._1c.g5.wiring;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public final class ServiceAccess {

    private ServiceAccess() {
    }

    public static <T> T get(Class<T> clazz) {
        BundleContext context = FrameworkUtil.getBundle(ServiceAccess.class).getBundleContext();
        ServiceReference<T> reference = context.getServiceReference(clazz);
        if (reference == null) {
            throw new IllegalStateException("No service registered for " + clazz.getName());
        }
        return context.getService(reference);
    }
}
