// Stand-in for the translation core's key of a value that is not a model feature.
package com.e1c.langtool.collector;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.settings.FeatureSettings;

public class PersistableFeatureValue implements TranslationKey {
    private final String key;

    public PersistableFeatureValue(String path, FeatureKey featureKey, FeatureSettings settings, String value,
        boolean persistable) {
        this.key = featureKey.toString();
    }

    @Override
    public String getKey() {
        return key;
    }
}
