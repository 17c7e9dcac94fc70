// Stand-in for the translation core's settings of mcore features.
package com.e1c.langtool.v8.dt.settings;

import org.eclipse.emf.ecore.EStructuralFeature;

import com._1c.g5.v8.dt.mcore.McorePackage;
import com.e1c.langtool.emf.settings.EFeatureSettings;

public final class McoreFeatureSettings {
    private McoreFeatureSettings() {
    }

    /** The settings of each feature. */
    public interface Literals {
        EFeatureSettings NAMED_ELEMENT__NAME = of(McorePackage.Literals.NAMED_ELEMENT__NAME);
    }

    static EFeatureSettings of(EStructuralFeature feature) {
        return new EFeatureSettings() {
            @Override
            public EStructuralFeature getEFeature() {
                return feature;
            }

            @Override
            public String getName() {
                return feature.getEContainingClass().getName() + "." + feature.getName();
            }
        };
    }
}
