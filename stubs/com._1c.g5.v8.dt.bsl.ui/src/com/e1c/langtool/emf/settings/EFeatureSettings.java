// Stand-in for the translation core's settings of a translatable EMF feature.
package com.e1c.langtool.emf.settings;

import org.eclipse.emf.ecore.EStructuralFeature;

import com.e1c.langtool.settings.FeatureSettings;

public interface EFeatureSettings extends FeatureSettings {
    EStructuralFeature getEFeature();
}
