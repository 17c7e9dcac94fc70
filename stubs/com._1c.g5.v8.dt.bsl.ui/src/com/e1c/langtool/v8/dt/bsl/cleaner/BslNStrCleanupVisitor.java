// Stand-in for the translation core's NStr cleanup: each NStr string keeps its default language only, and the
// texts of the other languages are collected under their context keys.
package com.e1c.langtool.v8.dt.bsl.cleaner;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.xtext.nodemodel.INode;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.ui.standin.NStrs;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.TranslateLanguage;

public class BslNStrCleanupVisitor implements Consumer<INode> {
    private final MultiTextEdit edits;
    private final IFile file;
    private final String defaultLanguageCode;
    private final Collection<TranslateLanguage> languages;
    private final Map<TranslateLanguage, Map<ContextTranslationKey, String>> translations;

    public BslNStrCleanupVisitor(MultiTextEdit edits, IFile file, String defaultLanguageCode,
        Collection<TranslateLanguage> languages, Map<TranslateLanguage, Map<ContextTranslationKey, String>> translations,
        ITranslationFeatureKeyProvider keyProvider, IStringLiteralTypeComputer typeComputer) {
        this.edits = edits;
        this.file = file;
        this.defaultLanguageCode = defaultLanguageCode;
        this.languages = languages;
        this.translations = translations;
    }

    @Override
    public void accept(INode node) {
        if (!node.hasDirectSemanticElement() || !(node.getSemanticElement() instanceof StringLiteral literal)
            || !NStrs.isNStr(literal)) {
            return;
        }
        Map<String, String> texts = NStrs.languages(literal);
        String defaultText = texts.get(defaultLanguageCode);
        if (defaultText == null || texts.size() < 2) {
            return;
        }
        for (TranslateLanguage language : languages) {
            String text = texts.get(language.getLanguageCode());
            if (text != null && !language.getLanguageCode().equals(defaultLanguageCode)) {
                translations.computeIfAbsent(language, l -> new HashMap<>()).put(NStrs.key(file, defaultText), text);
            }
        }
        edits.addChild(new ReplaceEdit(node.getOffset(), node.getLength(),
            NStrs.literal(Map.of(defaultLanguageCode, defaultText))));
    }
}
