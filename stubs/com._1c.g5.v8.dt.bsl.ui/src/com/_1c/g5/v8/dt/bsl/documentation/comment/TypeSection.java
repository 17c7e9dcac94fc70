// Stand-in for the host IDE's types of a parameter or return value in a documentation comment.
package com._1c.g5.v8.dt.bsl.documentation.comment;

import java.util.ArrayList;
import java.util.List;

import com._1c.g5.v8.dt.bsl.model.Function;
import com._1c.g5.v8.dt.mcore.TypeItem;

public class TypeSection {

    /** A named field: a parameter or a property of a type. */
    public static class FieldDefinition {
        private final String name;
        private final List<TypeSection> typeSections = new ArrayList<>();

        public FieldDefinition(Object parent, String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public List<TypeSection> getTypeSections() {
            return typeSections;
        }

        public void setLineNumber(int lineNumber) {
            // the serializer writes parts in their order, not by line
        }
    }

    /** A type, with the types of its elements and its properties. */
    public static class TypeDefinition {
        private final String typeName;
        private final List<TypeDefinition> containTypes = new ArrayList<>();
        private final List<FieldDefinition> fieldDefinitionExtension = new ArrayList<>();

        public TypeDefinition(Object parent, String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }

        public List<TypeDefinition> getContainTypes() {
            return containTypes;
        }

        public void addContainType(TypeDefinition type) {
            containTypes.add(type);
        }

        public List<FieldDefinition> getFieldDefinitionExtension() {
            return fieldDefinitionExtension;
        }
    }

    private final List<TypeDefinition> typeDefinitions = new ArrayList<>();
    private final BslDocumentationComment.Description description = new BslDocumentationComment.Description(this);

    public TypeSection(Object parent, int lineNumber) {
        // parent and line are not kept: the serializer writes parts in their order
    }

    public List<TypeDefinition> getTypeDefinitions() {
        return typeDefinitions;
    }

    public BslDocumentationComment.Description getDescription() {
        return description;
    }

    /** Adds the given types, in the language asked for, and the description. */
    public void fill(List<TypeItem> types, String descriptionText, boolean isRu, Function function) {
        for (TypeItem type : types) {
            typeDefinitions.add(new TypeDefinition(this, isRu ? type.getNameRu() : type.getName()));
        }
        description.addPart(new TextPart(description, -1, descriptionText.trim()));
    }
}
