// Stand-in for the host IDE's Guice module base: bind(X).toService() binds X to the OSGi service.
package com._1c.g5.wiring;

import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.Plugin;

import com.google.inject.AbstractModule;
import com.google.inject.binder.AnnotatedBindingBuilder;

public abstract class AbstractServiceAwareModule extends AbstractModule {

    /** A binding builder that can also bind to the registered service. */
    public interface ServiceAwareBindingBuilder<T> extends AnnotatedBindingBuilder<T> {
        void toService();
    }

    protected final Plugin plugin;

    protected AbstractServiceAwareModule(Plugin plugin) {
        this.plugin = plugin;
    }

    protected abstract void doConfigure();

    @Override
    protected final void configure() {
        doConfigure();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <T> ServiceAwareBindingBuilder<T> bind(Class<T> clazz) {
        AnnotatedBindingBuilder<T> builder = super.bind(clazz);
        return (ServiceAwareBindingBuilder<T>)Proxy.newProxyInstance(ServiceAwareBindingBuilder.class.getClassLoader(),
            new Class<?>[] { ServiceAwareBindingBuilder.class }, (proxy, method, args) -> {
                if (method.getName().equals("toService")) {
                    builder.toProvider((com.google.inject.Provider<T>)() -> ServiceAccess.get(clazz));
                    return null;
                }
                return method.invoke(builder, args);
            });
    }
}
