// Stand-in for the translation core's NStr cleanup: keeps the default language of each NStr string.
package com.e1c.langtool.v8.dt.bsl.cleaner;

import java.util.Collection;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.xtext.nodemodel.INode;

import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.TranslateLanguage;

public class BslNStrCleanupVisitor implements Consumer<INode> {

    public BslNStrCleanupVisitor(MultiTextEdit edits, IFile file, String defaultLanguageCode,
        Collection<TranslateLanguage> languages, Map<TranslateLanguage, Map<ContextTranslationKey, String>> translations,
        ITranslationFeatureKeyProvider keyProvider, IStringLiteralTypeComputer typeComputer) {
    }

    @Override
    public void accept(INode node) {
        throw new UnsupportedOperationException("stand-in: needed by J10");
    }
}
