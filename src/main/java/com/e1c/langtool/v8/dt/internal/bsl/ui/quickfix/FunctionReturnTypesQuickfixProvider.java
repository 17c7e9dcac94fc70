/*
 * Offers a quick fix for the "function-return-types" issue that rebuilds a function's
 * documentation comment. It parses the existing comment, or a template, into a
 * BslDocumentationComment model and fills in what is missing: the description, the parameter
 * entries and the return section, using types that TypesComputer infers. For types listed in the
 * validator's default sets, it adds placeholder "unknown" contained types and fields. It then
 * serializes the model and either inserts it above the function or replaces the old comment lines.
 * The language (Russian or English) and the old or new comment format are read per project and
 * passed through every step.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.quickfix;

import com._1c.g5.v8.dt.bsl.documentation.comment.BslCommentUtils;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslMultiLineCommentDocumentationProvider;
import com._1c.g5.v8.dt.bsl.documentation.comment.TextPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection;
import com._1c.g5.v8.dt.bsl.model.FormalParam;
import com._1c.g5.v8.dt.bsl.model.Function;
import com._1c.g5.v8.dt.bsl.resource.TypesComputer;
import com._1c.g5.v8.dt.bsl.ui.quickfix.AbstractExternalQuickfixProvider;
import com._1c.g5.v8.dt.bsl.util.BslUtil;
import com._1c.g5.v8.dt.bsl.validation.BslPreferences;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.util.McoreUtil;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.bsl.comment.BslDocCommentSerializer;
import com.e1c.langtool.v8.dt.bsl.validation.FunctionReturnTypes;
import com.google.inject.Inject;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.ui.editor.quickfix.Fix;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionAcceptor;
import org.eclipse.xtext.validation.Issue;

public class FunctionReturnTypesQuickfixProvider extends AbstractExternalQuickfixProvider
{

    /**
     * The validator's default type names are joined with commas, lowercased once and split again,
     * so lookups below compare against typeName.toLowerCase(). Because Set.of rejects duplicates,
     * a name that appears twice in the default list would fail class initialization.
     */
    private final static Set<String> TYPES_NEED_PROPERTIES = Set.of(String.join(",", FunctionReturnTypes.DEFAULT_TYPES_NEED_PROPERTIES).toLowerCase().split(","));
    /**
     * Type names listed here get a placeholder contained type when the comment declares none.
     */
    private final static Set<String> TYPES_NEED_CONTAINING = Set.of(String.join(",", FunctionReturnTypes.DEFAULT_TYPES_NEED_CONTAINING).toLowerCase().split(","));

    @Inject
    protected IResourceLookup resourceLookup;

    @Inject
    private IV8ProjectManager v8projectManager;

    /**
     * Both services are taken from the Xtext registry in the constructor rather than injected,
     * which lets them be final.
     */
    private final TypesComputer typesComputer;
    private final BslMultiLineCommentDocumentationProvider commentProvider;

    @Inject
    private BslPreferences bslPreferences;

    /**
     * Initializes a new instance of the {@link FunctionReturnTypesQuickfixProvider} class.
     *
     */
    public FunctionReturnTypesQuickfixProvider()
    {
        // The "*.bsl" URI selects the BSL language's service provider, and the parser and type
        // computer are taken from it. Guice injects the annotated fields only after this
        // constructor returns.
        IResourceServiceProvider rsp = IResourceServiceProvider.Registry.INSTANCE.getResourceServiceProvider(URI.createURI("*.bsl")); //$NON-NLS-1$
        typesComputer = rsp.get(TypesComputer.class);
        commentProvider = rsp.get(BslMultiLineCommentDocumentationProvider.class);
    }

    /**
     * The modification resolves the issue's target as a Function and passes it to
     * createDocCommentReplace, which builds the TextEdit the editor applies.
     */
    @Fix("function-return-types")
    public void generateDocComment(Issue issue,
        IssueResolutionAcceptor acceptor)
    {
        String label = Messages.FunctionReturnTypesQuickfixProvider_label;
        String description = Messages.FunctionReturnTypesQuickfixProvider_description;
        acceptor.accept(issue, label, description, null, new ExternalQuickfixModification<>(issue, Function.class,
            obj -> createDocCommentReplace(obj)));
    }

    /**
     * The comment model is parsed first, so existing user text is kept. Each append step then
     * fills only the parts that are empty, and the result is serialized once into a single insert
     * or replace edit.
     */
    private TextEdit createDocCommentReplace(Function func)
    {
        boolean oldFormat = isOldCommentFormat(func);
        boolean isRu = BslUtil.isRussian(func, v8projectManager);

        // Parsing in the project's comment format keeps the text the user already wrote, so the
        // steps below can tell filled parts from empty ones.
        BslDocumentationComment comment = BslCommentUtils.parseTemplateComment(func, oldFormat, commentProvider);

        appendFunctionDescription(comment, func);
        appendFunctionParameters(comment, func, isRu);
        appendFunctionReturnValue(comment, func, isRu);

        BslDocCommentSerializer serializer = new BslDocCommentSerializer();
        // Parts created here carry line number -1, so the serializer is told not to rely on line
        // positions.
        serializer.setIgnoreLineNumbers(true);
        String content = serializer.serialize(comment, isRu, oldFormat);

        List<INode> lines = commentProvider.getDocumentationNodes(func);
        if (lines.isEmpty())
        {
            // There is no documentation. Insert a new one.
            ICompositeNode node = NodeModelUtils.findActualNodeFor(func);
            // With no comment yet, the text goes at the start of the function's node, and the
            // appended line separator keeps the declaration on its own line.
            return new InsertEdit(node.getOffset(), content + System.lineSeparator());
        }

        // Remove all the lines and replace with the formatted comment
        int offset = lines.get(0).getOffset();
        INode last = lines.get(lines.size() - 1);
        // The length runs from the start of the first comment line to the end of the last, so all
        // old comment lines, and the breaks between them, are replaced in one edit.
        int length = last.getEndOffset() - offset;
        return new ReplaceEdit(offset, length, content + System.lineSeparator());
    }

    /**
     * The model may have no Description object at all. Generated text is added only when it has no
     * parts: the function name is converted by nameToText, capitalized and ended with a period.
     */
    private void appendFunctionDescription(BslDocumentationComment comment, Function func)
    {
        if (comment.getDescription() == null)
        {
            comment.setDescription(new BslDocumentationComment.Description(comment));
        }

        if (comment.getDescription().getParts().isEmpty())
        {
            String text = StringUtils.nameToText(func.getName());
            text = StringUtils.capitalize(text) + ".";
            TextPart descr = new TextPart(comment.getDescription(), -1, text);
            comment.getDescription().getParts().add(descr);
        }
    }

    /**
     * When the function has no formal parameters, any parameters section is dropped, so documented
     * parameters disappear from a parameterless function.
     */
    private void appendFunctionParameters(BslDocumentationComment comment, Function func, boolean isRu)
    {
        if (!func.getFormalParams().isEmpty())
        {
            if (comment.getParametersSection() == null)
            {
                comment.setParametersSection(new BslDocumentationComment.ParametersSection(comment, -1));
            }
            BslDocumentationComment.ParametersSection section = comment.getParametersSection();
            for (FormalParam param : func.getFormalParams())
            {
                // Entries are matched by name. Documented names with no matching parameter are
                // left in the section.
                TypeSection.FieldDefinition field = section.getParameterByName(param.getName());
                if (field == null)
                {
                    field = new TypeSection.FieldDefinition(section, param.getName());
                    // Line number -1 marks an entry generated here rather than parsed from source.
                    field.setLineNumber(-1);
                    section.getParameterDefinitions().add(field);
                }

                if (field.getTypeSections().isEmpty())
                {
                    field.getTypeSections().add(new TypeSection(field, -1));
                }
                // Only the first type section of a parameter is filled or extended.
                TypeSection typeSection = field.getTypeSections().get(0);

                // Types are computed only when the user declared none. Otherwise the user's types
                // stay as they are, and only a missing description is added.
                if (typeSection.getTypeDefinitions().isEmpty())
                {
                    List<TypeItem> computeTypes = typesComputer.computeTypes(param, func.environments());
                    String descr = StringUtils.nameToText(param.getName());
                    descr = StringUtils.capitalize(descr);
                    typeSection.fill(computeTypes, " " + descr, isRu, func);
                }
                else if (typeSection.getDescription().getParts().isEmpty())
                {
                    String text = StringUtils.nameToText(param.getName());
                    text = StringUtils.capitalize(text);
                    TextPart descr = new TextPart(typeSection.getDescription(), -1, text);
                    typeSection.getDescription().getParts().add(descr);
                }
                appendContainingTypeAndProperties(typeSection, isRu);
            }

            // keep the order of parameters
            for (FormalParam param : func.getFormalParams())
            {
                TypeSection.FieldDefinition field = section.getParameterByName(param.getName());
                // Each parameter is moved to its own index. For parameters (a, b) and entries [b,
                // a, x]: a has source 0 and target 1, so it is removed and reinserted at 0, giving
                // [a, b, x]; b then has source 1 and target 1, so nothing changes. Unmatched
                // entries end up after the parameters.
                int source = func.getFormalParams().indexOf(param);
                int target = section.getParameterDefinitions().indexOf(field);
                if (source != target)
                {
                    section.getParameterDefinitions().remove(target);
                    section.getParameterDefinitions().add(source, field);
                }
            }
        }
        else
        {
            if (comment.getParametersSection() != null)
            {
                comment.setParametersSection(null);
            }
        }
    }

    /**
     * The description starts from the function name. A lone text part in the section's description
     * overrides it, and a lone text part in the first return type section overrides that, because
     * the later assignment wins.
     */
    private void appendFunctionReturnValue(BslDocumentationComment comment, Function func, boolean isRu)
    {
        BslDocumentationComment.ReturnSection section = comment.getReturnSection();

        if (section == null)
        {
            section = new BslDocumentationComment.ReturnSection(comment, -1);
            comment.setReturnSection(section);
        }

        if (section.getReturnTypes().isEmpty())
        {
            section.getReturnTypes().add(new TypeSection(section, -1));
        }
        String descr = StringUtils.nameToText(func.getName());
        descr = StringUtils.capitalize(descr);
        if (section.getDescription().getParts().size() == 1 && section.getDescription().getParts().get(0) instanceof TextPart)
        {
            descr = ((TextPart)section.getDescription().getParts().get(0)).getText();
        }

        TypeSection typeSection = section.getReturnTypes().get(0);
        if (typeSection.getDescription().getParts().size() == 1 && typeSection.getDescription().getParts().get(0) instanceof TextPart)
        {
            descr = ((TextPart)typeSection.getDescription().getParts().get(0)).getText();
        }

        // There are three cases. With no declared types, they are computed. With types but no
        // description, the description is added, and the comment may be refilled. With both, only
        // the refill check runs.
        if (typeSection.getTypeDefinitions().isEmpty())
        {
            List<TypeItem> computeTypes = typesComputer.computeTypes(func, func.environments());
            if (computeTypes.isEmpty())
            {
                // When inference yields nothing, a "?Unknown?" type (in the comment's language)
                // and the description are written, so the section is never left without a type.
                typeSection.getTypeDefinitions().add(new TypeSection.TypeDefinition(typeSection, isRu ? "?Неизвестный?" : "?Unknown?"));
                typeSection.getDescription().addPart(new TextPart(typeSection.getDescription(), -1, descr));
            }
            else
                typeSection.fill(computeTypes, " " + descr, isRu, func);
        }
        else if (typeSection.getDescription().getParts().isEmpty())
        {
            TypeSection.TypeDefinition typeDef = typeSection.getTypeDefinitions().get(0);
            String typeName = typeDef.getTypeName();

            // A single declared property-needing type with no listed fields is refilled from the
            // computed types, but only if inference also yields that same type.
            if (typeName != null && typeSection.getTypeDefinitions().size() == 1
                && typeDef.getFieldDefinitionExtension().isEmpty()
                && TYPES_NEED_PROPERTIES.contains(typeName.toLowerCase()))
            {
                List<TypeItem> computeTypes = typesComputer.computeTypes(func, func.environments());
                // Names are compared case-insensitively in the comment's language, so "structure"
                // in the comment matches the computed type's name.
                if (computeTypes.stream().anyMatch((t) -> typeName.equalsIgnoreCase(isRu ? McoreUtil.getTypeNameRu(t) : McoreUtil.getTypeName(t))))
                {
                    typeSection.fill(computeTypes, " " + descr, isRu, func);
                }
                else
                    typeSection.getDescription().getParts().add(new TextPart(typeSection.getDescription(), -1, descr));
            }
            else
                typeSection.getDescription().getParts().add(new TextPart(typeSection.getDescription(), -1, descr));
        }
        else
        {
            TypeSection.TypeDefinition typeDef = typeSection.getTypeDefinitions().get(0);
            String typeName = typeDef.getTypeName();

            if (typeName != null && typeSection.getTypeDefinitions().size() == 1
                && typeDef.getFieldDefinitionExtension().isEmpty()
                && TYPES_NEED_PROPERTIES.contains(typeName.toLowerCase()))
            {
                List<TypeItem> computeTypes = typesComputer.computeTypes(func, func.environments());
                if (computeTypes.stream().anyMatch((t) -> typeName.equalsIgnoreCase(isRu ? McoreUtil.getTypeNameRu(t) : McoreUtil.getTypeName(t))))
                {
                    // fill receives descr, so the old description parts are removed first to keep
                    // only the new one.
                    typeSection.getDescription().getParts().clear();
                    typeSection.fill(computeTypes, " " + descr, isRu, func);
                }
            }
        }

        appendContainingTypeAndProperties(typeSection, isRu);
    }

    /**
     * Only the last type definition of a section is expanded with placeholders.
     */
    private void appendContainingTypeAndProperties(TypeSection typeSection, boolean isRu)
    {
        if (typeSection.getTypeDefinitions().isEmpty())
        {
            return;
        }

        TypeSection.TypeDefinition typeDef = typeSection.getTypeDefinitions().get(typeSection.getTypeDefinitions().size() - 1);
        appendContainingTypeAndProperties(typeDef, isRu);
    }

    /**
     * Containers with no contained types get a "?Unknown?" element; otherwise recursion descends
     * into each contained type. Separately, property-needing types with no fields get a "Field1?"
     * field; otherwise recursion enters the last type section of each field that has one.
     */
    private void appendContainingTypeAndProperties(TypeSection.TypeDefinition typeDef, boolean isRu)
    {
        String typeName = typeDef.getTypeName();
        if (typeName != null && typeDef.getContainTypes().isEmpty()
            && TYPES_NEED_CONTAINING.contains(typeName.toLowerCase()))
        {
            typeDef.addContainType(new TypeSection.TypeDefinition(typeDef, isRu ? "?Неизвестный?" : "?Unknown?"));
        }
        else if (!typeDef.getContainTypes().isEmpty())
            for (TypeSection.TypeDefinition containingType: typeDef.getContainTypes())
            {
                appendContainingTypeAndProperties(containingType, isRu);
            }

        if (typeName != null && typeDef.getFieldDefinitionExtension().isEmpty()
            && TYPES_NEED_PROPERTIES.contains(typeName.toLowerCase()))
        {
            TypeSection.FieldDefinition unknownProperty = new TypeSection.FieldDefinition(typeDef, isRu ? "Поле1?" : "Field1?");
            TypeSection unknownPropertyTypeSection = new TypeSection(unknownProperty, -1);
            // The placeholder field is a FieldDefinition holding a TypeSection with one
            // "?Unknown?" TypeDefinition. Each child is both constructed with its parent and added
            // to the parent's list.
            TypeSection.TypeDefinition unknownPropertyTypeDefinition = new TypeSection.TypeDefinition(unknownPropertyTypeSection,
                isRu ? "?Неизвестный?" : "?Unknown?");
            unknownPropertyTypeSection.getTypeDefinitions().add(unknownPropertyTypeDefinition);
            unknownProperty.getTypeSections().add(unknownPropertyTypeSection);
            typeDef.getFieldDefinitionExtension().add(unknownProperty);
        }
        else
            if (!typeDef.getFieldDefinitionExtension().isEmpty())
            {
                for (TypeSection.FieldDefinition field: typeDef.getFieldDefinitionExtension())
                    if (!field.getTypeSections().isEmpty())
                    {
                        TypeSection fieldTypeSection = field.getTypeSections().get(field.getTypeSections().size() - 1);
                        appendContainingTypeAndProperties(fieldTypeSection, isRu);
                    }
            }
    }

    /**
     * The format flag comes from the BSL preferences of the project that contains the object.
     */
    private boolean isOldCommentFormat(EObject object)
    {
        IProject project = resourceLookup.getProject(object);
        return bslPreferences.getDocumentCommentProperties(project).oldCommentFormat();
    }
}
