// Stand-in for the translation core's translator options of a project.
package com.e1c.langtool.v8.dt.bsl.translator;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

import com.e1c.langtool.v8.dt.bsl.ProjectProperties;

public class TranslatorProperties extends ProjectProperties {

    public TranslatorProperties(IEclipsePreferences node) {
        super(node);
    }

    public boolean maskImplicitVariables() {
        return node.getBoolean("maskImplicitVariables", false);
    }

    public void setMaskImplicitVariables(boolean value) {
        put("maskImplicitVariables", String.valueOf(value));
    }

    public boolean clearCodeComments() {
        return node.getBoolean("clearCodeComments", false);
    }

    public void setClearCodeComments(boolean value) {
        put("clearCodeComments", String.valueOf(value));
    }

    public boolean clearMethodDescriptions() {
        return node.getBoolean("clearMethodDescriptions", false);
    }

    public void setClearMethodDescriptions(boolean value) {
        put("clearMethodDescriptions", String.valueOf(value));
    }

    public boolean isStringLiteralLinesFullTranslationStoredPriority() {
        return node.getBoolean("stringLiteralLinesFullTranslationStoredPriority", true);
    }

    public void setStringLiteralLinesFullTranslationStoredPriority(boolean value) {
        put("stringLiteralLinesFullTranslationStoredPriority", String.valueOf(value));
    }

    public boolean isComputeQueryResult() {
        return node.getBoolean("computeQueryResult", false);
    }

    public void setComputeQueryResult(boolean value) {
        put("computeQueryResult", String.valueOf(value));
    }

    public boolean isEnableTagPartInDocComment() {
        return node.getBoolean("enableTagsInDocComment", false);
    }

    public void setEnableTagPartInDocComment(boolean value) {
        put("enableTagsInDocComment", String.valueOf(value));
    }

    public boolean isEnableExtendedNStrFeatureKeys() {
        return node.getBoolean("enableExtendedNStrFeatureKeys", false);
    }

    public void setEnableExtendedNStrFeatureKeys(boolean value) {
        put("enableExtendedNStrFeatureKeys", String.valueOf(value));
    }

    /** The stored level, or null when none was stored. */
    public VariableDuplicatesResolveLevel getCheckVariableDuplicatesResolveLevel() {
        String name = node.get("checkVariableDuplicatesResolveLevel", null);
        return name == null ? null : VariableDuplicatesResolveLevel.valueOf(name);
    }

    public void setCheckVariableDuplicatesResolveLevel(VariableDuplicatesResolveLevel level) {
        put("checkVariableDuplicatesResolveLevel", level.name());
    }
}
