// Stand-in for the host IDE's BSL language (the Xtext setup of the stand-in grammar).
package com._1c.g5.v8.dt.bsl;

import org.eclipse.xtext.conversion.IValueConverterService;

/**
 * Use this class to register components to be used at runtime / without the Equinox extension registry.
 * Stand-in for the host IDE's BSL language (hand-maintained).
 */
public class BslRuntimeModule extends AbstractBslRuntimeModule {

    @Override
    public Class<? extends IValueConverterService> bindIValueConverterService() {
        return BslValueConverters.class;
    }
}
