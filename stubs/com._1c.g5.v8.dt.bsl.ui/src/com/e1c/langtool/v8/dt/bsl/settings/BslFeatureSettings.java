// Stand-in for the translation core's settings of BSL features.
package com.e1c.langtool.v8.dt.bsl.settings;

import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.settings.FeatureSettings;

public final class BslFeatureSettings {
    private BslFeatureSettings() {
    }

    /** The settings of each feature. */
    public interface Literals {
        /** The name of an accessed feature, such as B in A.B. */
        EFeatureSettings FEATURE_ACCESS__NAME = com.e1c.langtool.v8.dt.settings.McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME;

        /** A key written inside a string literal, such as the keys of a structure: not a model feature. */
        FeatureSettings STRING_LITERAL__KEY = () -> "StringLiteral.key";
    }
}
