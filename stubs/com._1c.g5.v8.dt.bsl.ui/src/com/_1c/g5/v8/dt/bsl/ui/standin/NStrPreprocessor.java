// Stand-in translation core: the preprocessor that gives an editor each NStr string of a translating project's
// module with the texts of the other languages found in the project's edit storage.
package com._1c.g5.v8.dt.bsl.ui.standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.Document;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.parser.IParser;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.bsl.i18n.loader.IBslLoadingPreprocessor;

public class NStrPreprocessor implements IBslLoadingPreprocessor {
    private final TranslationStorages storages;

    public NStrPreprocessor(TranslationStorages storages) {
        this.storages = storages;
    }

    @Override
    public boolean isFileCanBeProcessed(IFile file) {
        return new TranslationProjects(file.getProject()).isTranslating();
    }

    @Override
    public InputStream processFile(IFile file, boolean force, InputStream originalStream) {
        try {
            Document document = new Document(new String(originalStream.readAllBytes(), StandardCharsets.UTF_8));
            TranslationProjects project = new TranslationProjects(file.getProject());
            TranslationStorages.FileStorage storage = (TranslationStorages.FileStorage)storages.getStorage(
                file.getProject(), storages.getSettingsOrDefault(file.getProject()).getEdit().getStorageId());
            String defaultCode = project.getDefaultLanguage().getLanguageCode();
            MultiTextEdit edits = new MultiTextEdit();
            EObject module = ModelObjects.language().getInstance(IParser.class)
                .parse(new StringReader(document.get())).getRootASTElement();
            for (StringLiteral literal : org.eclipse.xtext.EcoreUtil2.getAllContentsOfType(module, StringLiteral.class)) {
                Map<String, String> texts = NStrs.languages(literal);
                if (!NStrs.isNStr(literal) || !texts.containsKey(defaultCode)) {
                    continue;
                }
                String key = TranslationStorages.FileStorage.key(NStrs.key(file, texts.get(defaultCode)));
                for (TranslateLanguage language : project.getModelLanguages()) {
                    String text = storage.get(key, language);
                    if (text != null && !texts.containsKey(language.getLanguageCode())) {
                        texts.put(language.getLanguageCode(), text);
                    }
                }
                ICompositeNode node = NodeModelUtils.findActualNodeFor(literal);
                edits.addChild(new ReplaceEdit(node.getOffset(), node.getLength(), NStrs.literal(texts)));
            }
            edits.apply(document);
            return new ByteArrayInputStream(document.get().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | org.eclipse.jface.text.BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }
}
