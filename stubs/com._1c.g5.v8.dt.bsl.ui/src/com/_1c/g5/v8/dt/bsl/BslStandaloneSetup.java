// Stand-in for the host IDE's BSL language (the Xtext setup of the stand-in grammar).
package com._1c.g5.v8.dt.bsl;

import org.eclipse.emf.ecore.EPackage;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com.google.inject.Injector;

/**
 * Initialization support for running Xtext languages without Equinox extension registry.
 * Stand-in for the host IDE's BSL language (hand-maintained).
 */
public class BslStandaloneSetup extends BslStandaloneSetupGenerated {

    public static void doSetup() {
        new BslStandaloneSetup().createInjectorAndDoEMFRegistration();
    }

    @Override
    public Injector createInjectorAndDoEMFRegistration() {
        // The EPackages come from hand-written .ecore files imported by the grammar, so the
        // generated setup does not register them; the parser needs them by nsURI.
        // (No plugin.xml generated_package extension is declared; guarded in case one is added later.)
        if (!EPackage.Registry.INSTANCE.containsKey(McorePackage.eNS_URI)) {
            EPackage.Registry.INSTANCE.put(McorePackage.eNS_URI, McorePackage.eINSTANCE);
        }
        if (!EPackage.Registry.INSTANCE.containsKey(BslPackage.eNS_URI)) {
            EPackage.Registry.INSTANCE.put(BslPackage.eNS_URI, BslPackage.eINSTANCE);
        }
        return super.createInjectorAndDoEMFRegistration();
    }
}
