// Stand-in for the translation core's settings of a translatable feature.
package com.e1c.langtool.settings;

public interface FeatureSettings {
    String getName();
}
