// Stand-in for the translation core's provider of the feature keys of model objects.
package com.e1c.langtool.emf.naming;

import org.eclipse.emf.ecore.EObject;

import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.settings.FeatureSettings;

public interface ITranslationFeatureKeyProvider {
    FeatureKey getFeatureKey(EObject object, FeatureSettings settings);

    FeatureKey getKey(EObject object);
}
