// Stand-in for the host IDE's model of a method's documentation comment.
package com._1c.g5.v8.dt.bsl.documentation.comment;

import java.util.ArrayList;
import java.util.List;

public class BslDocumentationComment {

    /** Text made of parts. */
    public static class Description {
        private final List<TextPart> parts = new ArrayList<>();

        public Description(Object parent) {
            // the parent is not kept
        }

        public List<TextPart> getParts() {
            return parts;
        }

        public void addPart(TextPart part) {
            parts.add(part);
        }
    }

    /** The "Parameters:" section. */
    public static class ParametersSection {
        private final List<TypeSection.FieldDefinition> parameterDefinitions = new ArrayList<>();

        public ParametersSection(BslDocumentationComment parent, int lineNumber) {
            // parent and line are not kept
        }

        public List<TypeSection.FieldDefinition> getParameterDefinitions() {
            return parameterDefinitions;
        }

        public TypeSection.FieldDefinition getParameterByName(String name) {
            return parameterDefinitions.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst()
                .orElse(null);
        }
    }

    /** The "Returns:" section. */
    public static class ReturnSection {
        private final List<TypeSection> returnTypes = new ArrayList<>();
        private final Description description = new Description(this);

        public ReturnSection(BslDocumentationComment parent, int lineNumber) {
            // parent and line are not kept
        }

        public List<TypeSection> getReturnTypes() {
            return returnTypes;
        }

        public Description getDescription() {
            return description;
        }
    }

    private Description description;
    private ParametersSection parametersSection;
    private ReturnSection returnSection;

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public ParametersSection getParametersSection() {
        return parametersSection;
    }

    public void setParametersSection(ParametersSection parametersSection) {
        this.parametersSection = parametersSection;
    }

    public ReturnSection getReturnSection() {
        return returnSection;
    }

    public void setReturnSection(ReturnSection returnSection) {
        this.returnSection = returnSection;
    }
}
