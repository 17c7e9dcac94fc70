/*
 * Offers quick fixes for "string-literal-types" issues, one per type name carried in the issue
 * data, and each one deletes the matching type annotation from the string literal. The injected
 * type computer supplies the literal's annotation nodes and its last-line offset. TypeUtil turns
 * those into the text range to delete.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.quickfix;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.TypeUtil;
import com._1c.g5.v8.dt.bsl.ui.quickfix.AbstractExternalQuickfixProvider;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.ui.editor.quickfix.Fix;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionAcceptor;
import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.validation.Issue;

/**
 * Quick-fix provider for {@link StringLiteral}-related issues. 
 */
public class StringLiteralTypeQuickfixProvider extends AbstractExternalQuickfixProvider {

    /**
     * Used inside the fix lambda, so it must be injected before any fix is applied.
     */
    @Inject
    private IStringLiteralTypeComputer typeComputer;
    
    /**
     * Removes type annotation
     * 
     * @param issue the issue
     * @param acceptor the resolution acceptor
     */
    @Fix("string-literal-types")
    public void removeAnnotation(Issue issue, IssueResolutionAcceptor acceptor) {
        // Each data entry is a type name, and one resolution is offered per entry; for example,
        // two names in the data give the user two separate choices.
        String[] typeNames = issue.getData();
        for (int i = 0; i < typeNames.length; i++) {
            // This is copied into a final local because the lambda captures it and runs only
            // later, when the user applies the fix.
            final String typeName = typeNames[i];
            String label = MessageFormat.format(Messages.StringLiteralTypeQuickfixProvider_Remove_annotation__0, 
                typeName);
            acceptor.accept(issue, label,
                Messages.StringLiteralTypeQuickfixProvider_Conflicting_type_annotation_will_be_removed, //
                null, //
                new ExternalQuickfixModification<>(issue, StringLiteral.class, (StringLiteral stringLiteral) -> {
                // The composite node of the literal is passed to TypeUtil as the owner for
                // computing the annotation's offsets.
                ICompositeNode ownerNode = NodeModelUtils.getNode(stringLiteral);
                Map<LiteralType, INode> annotationNodes = typeComputer.getAnnotationNodes(stringLiteral);
                for (Map.Entry<LiteralType, INode> entry : annotationNodes.entrySet()) {
                    // A type matches on either its English or its Russian name, ignoring case; the
                    // first matching entry in the map's iteration order is deleted.
                    if (entry.getKey().getName().equalsIgnoreCase(typeName) || //
                            entry.getKey().getNameRu().equalsIgnoreCase(typeName))
                    {
                        int lastLineOffset = typeComputer.indexOnLastLine(stringLiteral);
                        Pair<Integer, Integer> range = TypeUtil.getAnnotationOffsetAndLength(entry.getKey(),
                            ownerNode, lastLineOffset, entry.getValue());
                        // The first value of the pair is the document offset and the second is the
                        // length to remove.
                        return new DeleteEdit(range.getFirst(), range.getSecond());
                    }
                }
                // Null is returned when no annotation on the literal carries this type name.
                return null;
            }));
        }
    }
}
