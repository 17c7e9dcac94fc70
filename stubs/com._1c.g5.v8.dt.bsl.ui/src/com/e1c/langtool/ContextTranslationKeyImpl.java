// Stand-in for the translation core's context key: the file, the feature key and the source text.
package com.e1c.langtool;

import org.eclipse.core.resources.IFile;

import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.settings.FeatureSettings;

public class ContextTranslationKeyImpl implements ContextTranslationKey {
    private final String path;
    private final String key;

    public ContextTranslationKeyImpl(IFile file, FeatureKey featureKey, FeatureSettings settings, String source) {
        this.path = file.getFullPath().toString();
        this.key = featureKey.append(source).toString();
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ContextTranslationKey other && other.getPath().equals(path) && other.getKey().equals(key);
    }

    @Override
    public int hashCode() {
        return path.hashCode() * 31 + key.hashCode();
    }
}
