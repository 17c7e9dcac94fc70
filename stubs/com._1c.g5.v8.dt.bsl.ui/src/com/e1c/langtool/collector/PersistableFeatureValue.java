// Stand-in for the translation core's key of a value that is not a model feature, kept in the context of its file.
package com.e1c.langtool.collector;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.settings.FeatureSettings;

public class PersistableFeatureValue implements ContextTranslationKey {
    private final String path;
    private final String key;

    public PersistableFeatureValue(String path, FeatureKey featureKey, FeatureSettings settings, String value,
        boolean persistable) {
        this.path = path;
        this.key = featureKey.toString();
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getKey() {
        return key;
    }
}
