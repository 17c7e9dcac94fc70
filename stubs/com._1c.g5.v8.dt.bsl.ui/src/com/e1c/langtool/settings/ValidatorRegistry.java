// Stand-in for the translation core's registry of validators by feature.
package com.e1c.langtool.settings;

public interface ValidatorRegistry {
    FeatureValueValidator getValidator(FeatureSettings settings);
}
