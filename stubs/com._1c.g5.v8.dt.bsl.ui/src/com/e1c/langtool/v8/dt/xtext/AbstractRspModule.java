// Stand-in for the translation core's module base: bindToRspService takes a service of a language's provider.
package com.e1c.langtool.v8.dt.xtext;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.resource.IResourceServiceProvider;

import com._1c.g5.wiring.AbstractServiceAwareModule;

public abstract class AbstractRspModule extends AbstractServiceAwareModule {

    protected AbstractRspModule(Plugin plugin) {
        super(plugin);
    }

    protected <T> void bindToRspService(Class<T> clazz, String fileExtension) {
        bind(clazz).toProvider((com.google.inject.Provider<T>)() -> IResourceServiceProvider.Registry.INSTANCE
            .getResourceServiceProvider(URI.createURI("*." + fileExtension)).get(clazz));
    }
}
