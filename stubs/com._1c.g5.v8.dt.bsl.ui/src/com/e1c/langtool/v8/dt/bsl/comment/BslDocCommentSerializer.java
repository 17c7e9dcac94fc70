// Stand-in for the translation core's writer of documentation comments, in English or Russian; the old format
// heads the return section "Return value:" instead of "Returns:".
package com.e1c.langtool.v8.dt.bsl.comment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment;
import com._1c.g5.v8.dt.bsl.documentation.comment.TextPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection;

public class BslDocCommentSerializer {
    /** The stand-in always writes parts in their order, never by their line numbers. */
    public void setIgnoreLineNumbers(boolean ignoreLineNumbers) {
        // always ignored
    }

    public String serialize(BslDocumentationComment comment, boolean isRu, boolean oldFormat) {
        List<String> lines = new ArrayList<>();
        if (comment.getDescription() != null) {
            comment.getDescription().getParts().forEach(part -> lines.add("// " + part.getText())); //$NON-NLS-1$
        }
        if (comment.getParametersSection() != null) {
            lines.add("//"); //$NON-NLS-1$
            lines.add(isRu ? "// Параметры:" : "// Parameters:"); //$NON-NLS-1$ //$NON-NLS-2$
            for (TypeSection.FieldDefinition field : comment.getParametersSection().getParameterDefinitions()) {
                field(lines, field, "//  ", isRu); //$NON-NLS-1$
            }
        }
        if (comment.getReturnSection() != null) {
            lines.add("//"); //$NON-NLS-1$
            lines.add(isRu ? "// Возвращаемое значение:" : oldFormat ? "// Return value:" : "// Returns:"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            for (TypeSection types : comment.getReturnSection().getReturnTypes()) {
                types(lines, "//  ", types, isRu); //$NON-NLS-1$
            }
        }
        return String.join(System.lineSeparator(), lines);
    }

    private void field(List<String> lines, TypeSection.FieldDefinition field, String prefix, boolean isRu) {
        for (TypeSection types : field.getTypeSections()) {
            types(lines, prefix + field.getName() + " - ", types, isRu); //$NON-NLS-1$
        }
    }

    private void types(List<String> lines, String prefix, TypeSection types, boolean isRu) {
        String typeText = types.getTypeDefinitions().stream().map(t -> type(t, isRu)).collect(Collectors.joining(", ")); //$NON-NLS-1$
        String description = types.getDescription().getParts().stream().map(TextPart::getText)
            .collect(Collectors.joining(" ")); //$NON-NLS-1$
        lines.add((prefix + typeText + (typeText.isEmpty() ? "" : " - ") + description).stripTrailing()); //$NON-NLS-1$ //$NON-NLS-2$
        for (TypeSection.TypeDefinition type : types.getTypeDefinitions()) {
            for (TypeSection.FieldDefinition field : type.getFieldDefinitionExtension()) {
                field(lines, field, "//   " + "*".repeat(depth(prefix) + 1) + " ", isRu); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    private static int depth(String prefix) {
        return (int)prefix.chars().filter(c -> c == '*').count();
    }

    private static String type(TypeSection.TypeDefinition type, boolean isRu) {
        return type.getContainTypes().isEmpty() ? type.getTypeName() : type.getTypeName() + (isRu ? " из " : " of ") //$NON-NLS-1$ //$NON-NLS-2$
            + type.getContainTypes().stream().map(t -> type(t, isRu)).collect(Collectors.joining(", ")); //$NON-NLS-1$
    }
}
