// Stand-in for the host IDE's parser of documentation comments: a description, "Parameters:" with lines
// "Name - Type, Type - description", and "Returns:" with lines "Type - description" (Russian headers too).
package com._1c.g5.v8.dt.bsl.documentation.comment;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.INode;

public final class BslCommentUtils {
    private BslCommentUtils() {
    }

    public static BslDocumentationComment parseTemplateComment(EObject method, boolean oldFormat,
        BslMultiLineCommentDocumentationProvider provider) {
        BslDocumentationComment comment = new BslDocumentationComment();
        List<INode> lines = provider.getDocumentationNodes(method);
        Object section = null;
        for (int line = 0; line < lines.size(); line++) {
            String text = lines.get(line).getText().substring(2).trim();
            if (text.matches("(?i)(Parameters|Параметры):")) { //$NON-NLS-1$
                comment.setParametersSection(new BslDocumentationComment.ParametersSection(comment, line));
                section = comment.getParametersSection();
            } else if (text.matches("(?i)(Returns|Return value|Возвращаемое значение):")) { //$NON-NLS-1$
                comment.setReturnSection(new BslDocumentationComment.ReturnSection(comment, line));
                section = comment.getReturnSection();
            } else if (!text.isEmpty() && section == null) {
                if (comment.getDescription() == null) {
                    comment.setDescription(new BslDocumentationComment.Description(comment));
                }
                comment.getDescription().addPart(new TextPart(comment.getDescription(), line, text));
            } else if (!text.isEmpty()) {
                String[] parts = text.split("\\s+-\\s*", section instanceof BslDocumentationComment.ReturnSection ? 2 : 3); //$NON-NLS-1$
                TypeSection types;
                if (section instanceof BslDocumentationComment.ParametersSection parameters) {
                    TypeSection.FieldDefinition field = new TypeSection.FieldDefinition(parameters, parts[0]);
                    field.setLineNumber(line);
                    parameters.getParameterDefinitions().add(field);
                    types = new TypeSection(field, line);
                    field.getTypeSections().add(types);
                    parts = java.util.Arrays.copyOfRange(parts, 1, parts.length);
                } else {
                    types = new TypeSection(section, line);
                    ((BslDocumentationComment.ReturnSection)section).getReturnTypes().add(types);
                }
                for (String type : parts.length > 0 ? parts[0].split(",") : new String[0]) { //$NON-NLS-1$
                    if (!type.isBlank()) {
                        types.getTypeDefinitions().add(new TypeSection.TypeDefinition(types, type.trim()));
                    }
                }
                if (parts.length > 1 && !parts[1].isBlank()) {
                    types.getDescription().addPart(new TextPart(types.getDescription(), line, parts[1].trim()));
                }
            }
        }
        return comment;
    }
}
