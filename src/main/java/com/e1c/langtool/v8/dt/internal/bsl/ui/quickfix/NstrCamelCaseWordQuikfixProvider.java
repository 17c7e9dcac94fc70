/*
 * Offers three kinds of quick fix for the module-nstr-camelcase issue, whose data holds the
 * flagged words: deleting the words from the string literal, replacing them with %Param
 * placeholders filled in by StrReplace calls, or replacing them with %1..%n placeholders filled in
 * by one StrTemplate call. Each fix hands ExternalQuickfixModification a lambda that builds a
 * MultiTextEdit over the literal's line nodes, finding words with the validator's
 * CAMELCASE_PATTERN. When the literal, or the NStr call around it, is the right side of an
 * assignment to a feature, placeholders are written in place and the calls go after the
 * statement's semicolon. Otherwise the call is cut out into a new numbered Template variable
 * declared before the statement, and an NStr annotation comment travels with it. The project's
 * script variant picks English or Russian identifiers throughout.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.quickfix;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.SimpleStatement;
import com._1c.g5.v8.dt.bsl.model.Statement;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.TypeUtil;
import com._1c.g5.v8.dt.bsl.ui.quickfix.AbstractExternalQuickfixProvider;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.lcore.ui.texteditor.IndentTextEditorProvider;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.v8.dt.bsl.validation.NstrCamelCaseWordValidator;
import com.e1c.langtool.v8.dt.internal.bsl.ui.BslPlugin;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MoveSourceEdit;
import org.eclipse.text.edits.MoveTargetEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.ui.editor.quickfix.Fix;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionAcceptor;
import org.eclipse.xtext.util.LineAndColumn;
import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.validation.Issue;

/**
 * Quick fixes for module-nstr-camelcase.
 */
public class NstrCamelCaseWordQuikfixProvider
    extends AbstractExternalQuickfixProvider 
{
    /**
     * Base names for the extracted variable; getLocalVarName appends a number, giving Template1,
     * Template2 and so on.
     */
    private static final String TEMPLATE_VAR_NAME = "Template"; //$NON-NLS-1$
    private static final String TEMPLATE_VAR_NAME_RU = "Шаблон"; //$NON-NLS-1$
    
    /**
     * Built-in function names written into generated code, picked by the isRu flag.
     */
    private static final String STR_TEMPLATE = "StrTemplate"; //$NON-NLS-1$
    private static final String STR_TEMPLATE_RU = "СтрШаблон"; //$NON-NLS-1$
    private static final String STR_REPLACE = "StrReplace"; //$NON-NLS-1$
    private static final String STR_REPLACE_RU = "СтрЗаменить"; //$NON-NLS-1$
    
    /**
     * NStr names, compared case-insensitively against invocation names; NSTR_NAME is also the key
     * passed to typeComputer.getType.
     */
    private static final String NSTR_NAME = "NStr"; //$NON-NLS-1$
    private static final String NSTR_NAME_RU = "НСтр"; //$NON-NLS-1$
    
    /**
     * Base for StrReplace placeholders, which come out as %Param1%, %Param2% and so on.
     */
    private static final String REPLACE_NAME = "Param"; //$NON-NLS-1$
    private static final String REPLACE_NAME_RU = "Парам"; //$NON-NLS-1$
    
    /**
     * Matches a percent sign followed by one digit, i.e. a StrTemplate placeholder already present
     * in the literal.
     */
    private static final Pattern TEMPLATE_PATTERN = Pattern.compile("%\\d", Pattern.MULTILINE); //$NON-NLS-1$
    
    /**
     * Used both to end generated statements and to find the visible semicolon leaf that ends the
     * original statement.
     */
    private static final String SEMICOLON = ";";             //$NON-NLS-1$
    
    /**
     * Turns the text before a statement into an indent string, or supplies its own indent when the
     * statement starts at column 1.
     */
    @Inject
    private IndentTextEditorProvider indentProvider;
    
    /**
     * Resolves NStr annotation types and annotation comment nodes attached to a string literal.
     */
    @Inject
    private IStringLiteralTypeComputer typeComputer;

    /**
     * Gives the project of the literal, whose script variant decides between English and Russian
     * names.
     */
    @Inject
    private IV8ProjectManager v8ProjectManager;
    
    /**
     * Quick fix for replacing all wrong phrases by StrReplace call.
     */
    @Fix("module-nstr-camelcase")
    public void extractToStrReplace(Issue issue, IssueResolutionAcceptor acceptor)
    {
        // Issue data is the array of flagged words; it feeds both the title and the edit builder.
        String[] words = issue.getData();
        String title = MessageFormat.format(Messages.NstrCamelCaseWordQuikfixProvider_Extract_to_StrReplace_title,
            String.join(", ", words)); //$NON-NLS-1$
        acceptor.accept(issue,
            title,
            Messages.NstrCamelCaseWordQuikfixProvider_Extract_to_StrReplace_description,
            null,
            new ExternalQuickfixModification<>(issue, StringLiteral.class, literal -> {
                return createExtractToStrReplaceEdits(literal, words);
            }));
    }

    /**
     * Quick fix for replacing all wrong phrases by StrTemplate call.
     */
    @Fix("module-nstr-camelcase")
    public void extractToStrTemplate(Issue issue, IssueResolutionAcceptor acceptor)
    {
        // The words are numbered %1 up to %n in the generated template.
        String[] words = issue.getData();
        
        // With more than ten words this fix is not offered at all, so placeholders never go past
        // %10.
        if (words.length > 10)
        {
            return;
        }
        
        String title = MessageFormat.format(Messages.NstrCamelCaseWordQuikfixProvider_Extract_to_StrTemplate_title,
            String.join(", ", words)); //$NON-NLS-1$
        acceptor.accept(issue,
            title,
            Messages.NstrCamelCaseWordQuikfixProvider_Extract_to_StrTemplate_description,
            null,
            new ExternalQuickfixModification<>(issue, StringLiteral.class, literal -> {
                // Line parts are joined so the placeholder search covers a multi-line literal in
                // one pass.
                String text = String.join("\n", literal.lines(false)); //$NON-NLS-1$
                Matcher matcher = TEMPLATE_PATTERN.matcher(text);
                // An existing %digit in the literal would be read by StrTemplate together with the
                // new placeholders, so the user must confirm; cancelling returns null and leaves
                // the text unchanged.
                if (matcher.find())
                {
                    String message = MessageFormat.format(Messages.NstrCamelCaseWordQuikfixProvider_Warning_messge,
                        matcher.group());
                    boolean res = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
                        Messages.NstrCamelCaseWordQuikfixProvider_Warning_title,
                        message);
                    if (!res)
                    {
                        return null;
                    }
                }
                return createExtractToStrTemplateEdits(literal, words);
            }));
    }
    
    /**
     * Quick fix for removing all wrong phrases.
     */
    @Fix("module-nstr-camelcase")
    public void removeCamelCaseWords(Issue issue, IssueResolutionAcceptor acceptor)
    {
        String[] words = issue.getData();

        // With several words an extra fix removing all of them is offered first, ahead of the
        // per-word fixes.
        if (words.length > 1)
        {
            String description = MessageFormat.format(
                    Messages.NstrCamelCaseWordQuikfixProvider_Remove_all_words_description,
                    String.join(", ", words)); //$NON-NLS-1$
            
            acceptor.accept(issue, Messages.NstrCamelCaseWordQuikfixProvider_Remove_all_words_title,
                description,
                null,
                new ExternalQuickfixModification<>(issue, StringLiteral.class, literal -> {
                    // One node per source line of the literal, so words are found in every line of
                    // a multi-line string.
                    List<INode> nodes = NodeModelUtils.findNodesForFeature(literal, BslPackage.Literals.STRING_LITERAL__LINES);
                    MultiTextEdit edits = new MultiTextEdit();
                    
                    // Set.of rejects duplicate elements, so the words in the issue data are
                    // expected to be distinct.
                    addRemoveEdits(nodes, Set.of(words), edits);

                    // Returning null when no word was found means the fix makes no change.
                    if (edits.hasChildren())
                    {
                        return edits;
                    }
                    return null;
                }));
        }
        
        // One fix per word; each lambda captures its own word and deletes only that word's
        // occurrences.
        for (int i = 0; i < words.length; i++)
        {
            String word = words[i];
            String title = MessageFormat.format(Messages.NstrCamelCaseWordQuikfixProvider_Remove_word_title, word);
            acceptor.accept(issue, title,
                Messages.NstrCamelCaseWordQuikfixProvider_Remove_word_description,
                null,
                new ExternalQuickfixModification<>(issue, StringLiteral.class, literal -> {
                    List<INode> nodes = NodeModelUtils.findNodesForFeature(literal, BslPackage.Literals.STRING_LITERAL__LINES);
                    MultiTextEdit edits = new MultiTextEdit();
                    
                    addRemoveEdits(nodes, Set.of(word), edits);

                    if (edits.hasChildren())
                    {
                        return edits;
                    }
                    return null;
                }));
        }
    }

    /**
     * Deletes every occurrence of the given words in the line nodes. Offsets are absolute: node
     * offset plus match start. Example: a match ".MyForm" at start 6 in a node at offset 100 is
     * trimmed to "MyForm" with start 7, giving DeleteEdit(107, 6).
     */
    private void addRemoveEdits(List<INode> nodes, Set<String> words, MultiTextEdit edits)
    {
        for (INode node : nodes)
        {
            Matcher matcher = NstrCamelCaseWordValidator.CAMELCASE_PATTERN.matcher(node.getText());
            while (matcher.find())
            {
                String word = matcher.group(0);
                
                // The pattern may match a leading or trailing dot; it is trimmed so the set lookup
                // uses the bare word, and the edit starts after a trimmed leading dot.
                int start = matcher.start();
                if (word.startsWith(".")) //$NON-NLS-1$
                {
                    word = word.substring(1);
                    start++;
                }
                if (word.endsWith(".")) //$NON-NLS-1$
                {
                    word = word.substring(0, word.length() - 1);
                }
                if (words.contains(word))
                {
                    // Only the bare word is removed; the trimmed dots and surrounding spaces stay
                    // in the literal.
                    DeleteEdit edit = new DeleteEdit(node.getOffset() + start, word.length());
                    edits.addChild(edit);
                }
            }
        }
    }
    
    /**
     * Same scan as addRemoveEdits, but each occurrence found in the map is replaced by its
     * placeholder, so a word that appears twice gets the same placeholder twice. Example: MyForm
     * mapped to %1, matched at start 6 in a node at offset 50, gives ReplaceEdit(56, 6, "%1").
     */
    private void addReplaceEdits(List<INode> nodes, Map<String, String> words, MultiTextEdit edits)
    {
        for (INode node : nodes)
        {
            Matcher matcher = NstrCamelCaseWordValidator.CAMELCASE_PATTERN.matcher(node.getText());
            while (matcher.find())
            {
                String word = matcher.group(0);
                int start = matcher.start();
                
                if (word.startsWith(".")) //$NON-NLS-1$
                {
                    word = word.substring(1);
                    start++;
                }
                if (word.endsWith(".")) //$NON-NLS-1$
                {
                    word = word.substring(0, word.length() - 1);
                }
                if (words.containsKey(word))
                {
                    String replace = words.get(word);
                    ReplaceEdit edit = new ReplaceEdit(node.getOffset() + start, word.length(), replace);
                    edits.addChild(edit);
                }
            }
        }
    }
    
    private TextEdit createExtractToStrReplaceEdits(@NonNull StringLiteral literal, String[] words)
    {
        IV8Project project = this.v8ProjectManager.getProject(literal);
        // The nearest enclosing statement fixes where the generated code goes; without one no fix
        // is made.
        Statement statement = EcoreUtil2.getContainerOfType(literal, Statement.class);
        
        if (statement == null)
        {
            return null;
        }
        
        List<INode> linesNodes = NodeModelUtils.findNodesForFeature(literal, BslPackage.Literals.STRING_LITERAL__LINES);
        boolean isRu = project.getScriptVariant().equals(ScriptVariant.RUSSIAN);
        MultiTextEdit edits = new MultiTextEdit();
        // Maps each word to its placeholder, e.g. words[0] to %Param1%.
        Map<String, String> replace = getStrReplaceWordReplacement(words, isRu);
        int insertOffset = 0;
        String templateName = null;
        // The statement's node supplies both the insert offset and the indent of the generated
        // lines.
        ICompositeNode statementNode = NodeModelUtils.findActualNodeFor(statement);
        String indent = getIndent(statementNode);
        
        // For an assignment to a feature the literal stays in place and its left side is reused as
        // the variable; the calls go after the line holding the semicolon. Otherwise the NStr call
        // is moved into a new variable declared at the start of the statement.
        if (isFeatureAssignment(statement, literal))
        {
            addReplaceEdits(linesNodes, replace, edits);
            ICompositeNode leftNode = NodeModelUtils.findActualNodeFor(((SimpleStatement)statement).getLeft());
            
            // The assigned target's source text, e.g. "Object.Text", becomes the first argument of
            // each generated call.
            templateName = leftNode.getText().trim();
            insertOffset = getLineEndingOffsetAfterSemicolon(statementNode);
        }
        else
        {
            insertOffset = statementNode.getOffset();
            templateName = extractNstrToStatement(literal, linesNodes, edits, replace, insertOffset, isRu, indent);
        }
        
        // The calls are inserted at the same offset chosen in either branch.
        String templateText = createStrReplaceText(templateName, replace, indent, isRu);
        InsertEdit edit = new InsertEdit(insertOffset, templateText);
        edits.addChild(edit);
        
        if (edits.hasChildren())
        {
            return edits;
        }
        return null;
    }

    private TextEdit createExtractToStrTemplateEdits(@NonNull StringLiteral literal, String[] words)
    {
        IV8Project project = this.v8ProjectManager.getProject(literal);
        Statement statement = EcoreUtil2.getContainerOfType(literal, Statement.class);
        
        if (statement == null)
        {
            return null;
        }
        
        List<INode> linesNodes = NodeModelUtils.findNodesForFeature(literal, BslPackage.Literals.STRING_LITERAL__LINES);
        boolean isRu = project.getScriptVariant().equals(ScriptVariant.RUSSIAN);
        MultiTextEdit edits = new MultiTextEdit();
        // Numbering follows array order, so words[i] becomes %(i+1).
        Map<String, String> replace = getStrTemplateWordReplacement(words);
        int insertOffset = 0;
        String templateName = null;
        ICompositeNode statementNode = NodeModelUtils.findActualNodeFor(statement);
        String indent = getIndent(statementNode);
        
        if (isFeatureAssignment(statement, literal))
        {
            addReplaceEdits(linesNodes, replace, edits);
            ICompositeNode leftNode = NodeModelUtils.findActualNodeFor(((SimpleStatement)statement).getLeft());
            
            templateName = leftNode.getText().trim();
            insertOffset = getLineEndingOffsetAfterSemicolon(statementNode);
        }
        else
        {
            insertOffset = statementNode.getOffset();
            templateName = extractNstrToStatement(literal, linesNodes, edits, replace, insertOffset, isRu, indent);
        }
        
        // The words are passed in array order, so the i-th argument of StrTemplate fills %(i+1) as
        // set up by the replacement map.
        String templateText = createStrTemplateText(templateName, words, indent, isRu);
        InsertEdit edit = new InsertEdit(insertOffset, templateText);
        edits.addChild(edit);
        
        if (edits.hasChildren())
        {
            return edits;
        }
        return null;
    }
    
    /**
     * Builds a new line holding the indent and a "// @" annotation naming the NStr type in the
     * chosen language, used when the old annotation cannot simply be moved.
     */
    private String createNstrAnnotationText(String indent, boolean isRu)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(System.lineSeparator());
        sb.append(indent);
        sb.append("//"); //$NON-NLS-1$
        sb.append(" "); //$NON-NLS-1$
        sb.append("@"); //$NON-NLS-1$
        LiteralType type = typeComputer.getType(NSTR_NAME);
        sb.append(isRu ? type.getNameRu() : type.getName());

        return sb.toString();
    }
    
    /**
     * Produces a line break, indent, "Template1 = <source>;" and a final line break, so the
     * statement that follows keeps its own line.
     */
    private String createStatementText(String templateName, String source, String indent)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(System.lineSeparator());
        sb.append(indent);
        sb.append(templateName);
        sb.append(" = "); //$NON-NLS-1$
        sb.append(source);
        sb.append(SEMICOLON);
        sb.append(System.lineSeparator());

        return sb.toString();
    }

    /**
     * Keys are sorted so the output order does not depend on HashMap order. Each word gives a line
     * such as X = StrReplace(X, "%Param1%", "MyForm"); followed by indent, and a blank line with
     * indent closes the block so following code keeps its indentation.
     */
    private String createStrReplaceText(String templateName, Map<String, String> replace, String indent, boolean isRu)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(System.lineSeparator());
        sb.append(indent);
        List<String> words = new ArrayList<String>(replace.keySet());
        Collections.sort(words);
        for (String word : words)
        {
            String param = replace.get(word);
            
            sb.append(templateName);
            sb.append(" = "); //$NON-NLS-1$
            sb.append(isRu ? STR_REPLACE_RU : STR_REPLACE);
            sb.append("("); //$NON-NLS-1$
            sb.append(templateName);
            sb.append(", \""); //$NON-NLS-1$
            sb.append(param);
            sb.append("\""); //$NON-NLS-1$
            sb.append(", \""); //$NON-NLS-1$
            sb.append(word);
            sb.append("\")"); //$NON-NLS-1$
            sb.append(SEMICOLON);
            sb.append(System.lineSeparator());
            sb.append(indent);
        }
        sb.append(System.lineSeparator());
        sb.append(indent);

        return sb.toString();
    }

    /**
     * Builds one call with every word as a quoted argument, e.g. X = StrTemplate(X, "MyForm",
     * "Catalog"); then a line break and indent.
     */
    private String createStrTemplateText(String templateName, String[] words, String indent, boolean isRu)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(System.lineSeparator());
        sb.append(indent);
        sb.append(templateName);
        sb.append(" = "); //$NON-NLS-1$
        sb.append(isRu ? STR_TEMPLATE_RU : STR_TEMPLATE);
        sb.append("("); //$NON-NLS-1$
        sb.append(templateName);
        for (int i = 0; i < words.length; i ++)
        {
            String word = words[i];
        
            sb.append(", \""); //$NON-NLS-1$
            sb.append(word);
            sb.append("\""); //$NON-NLS-1$
        }
        sb.append(")"); //$NON-NLS-1$
        sb.append(SEMICOLON);
        sb.append(System.lineSeparator());
        sb.append(indent);

        return sb.toString();
    }

    /**
     * Cuts the NStr call, or the bare literal, out of the statement: the annotation is handled
     * first, the call's range is deleted, the new variable statement is inserted at the statement
     * start, and the variable name is inserted where the call stood, so the statement now reads
     * the variable.
     */
    private String extractNstrToStatement(StringLiteral literal, List<INode> linesNodes, MultiTextEdit edits,
        Map<String, String> replace, int insertOffset, boolean isRu, String indent)
    {
        ICompositeNode nstrNode = getNstrNodeForExtract(literal);
        
        moveNstrAnnotation(literal, nstrNode, edits, insertOffset, indent, isRu);
        
        String templateName = getLocalVarName(literal, isRu);
        DeleteEdit delete = new DeleteEdit(nstrNode.getOffset(), nstrNode.getLength());
        // The placeholder replacements are applied to a copy instead of being added here, since
        // they would lie inside the range being deleted and MultiTextEdit children must not
        // overlap.
        String sourceText = getReplacedNstrText(nstrNode, linesNodes, replace);
        String templateStatementText = createStatementText(templateName, sourceText, indent);
        InsertEdit insert = new InsertEdit(insertOffset, templateStatementText);
        
        edits.addChild(delete);
        edits.addChild(insert);
        insert = new InsertEdit(nstrNode.getTotalOffset(), templateName);
        edits.addChild(insert);
        
        return templateName;
    }
    
    /**
     * Columns are 1-based, so a statement at column 5 has four characters of leading text on its
     * line.
     */
    private String getIndent(INode node)
    {
        String indent;
        LineAndColumn info = NodeModelUtils.getLineAndColumn(node, node.getOffset());
        
        if (info.getColumn() > 1)
        {
            // This substring starts at the line start (offset minus column plus one) and ends at the
            // node. indentProvider.convertToIndent then turns that text into the indent string.
            indent = node.getRootNode().getText().substring(node.getOffset() - info.getColumn() + 1, node.getOffset());
            // The leading text from line start to the node is taken, e.g. four spaces for column
            // 5, and converted by the provider.
            indent = indentProvider.convertToIndent(indent);
        }
        else
        {
            // At column 1 there is no leading text, so the provider's own indent is used instead.
            indent = indentProvider.getIndent();
        }
        
        return indent;
    }
    
    /**
     * Finds where to insert code after a statement. Walking following siblings, the first visible
     * semicolon sets the terminator line and the offset just past it. Hidden leaves starting on
     * that line, such as a trailing comment or the line break, push the offset past themselves,
     * and the walk stops at the first leaf on a later line. Without any semicolon the statement's
     * total end offset is kept.
     */
    private int getLineEndingOffsetAfterSemicolon(ICompositeNode statementNode)
    {
        int insertOffset = statementNode.getTotalEndOffset();
        int terminatorLine = 0;
        INode next = statementNode;

        while (next.hasNextSibling())
        {
            next = next.getNextSibling();
            
            for (ILeafNode leaf : next.getLeafNodes())
            {
                if (!leaf.isHidden() && leaf.getText().equals(SEMICOLON))
                {
                    terminatorLine = leaf.getStartLine();
                    insertOffset = leaf.getTotalEndOffset();
                }
                
                if (leaf.isHidden() && terminatorLine > 0 && leaf.getStartLine() <= terminatorLine)
                {
                    insertOffset = leaf.getTotalEndOffset();
                }
                else if (terminatorLine > 0 && leaf.getStartLine() > terminatorLine)
                {
                    break;
                }
            }
            
            if (terminatorLine > 0 && next.getStartLine() > terminatorLine)
            {
                break;
            }
        }
        
        return insertOffset;
    }
    
    private String getLocalVarName(StringLiteral literal, boolean isRu)
    {
        // The name is Template1 or Шаблон1, numbered on while the module already uses that name.
        int index = 1;
        String text = NodeModelUtils.getNode(literal).getRootNode().getText();
        // Whole-word, case-insensitive search with Unicode classes, so Cyrillic letters count as
        // word characters. Example: if Template1 and template2 occur anywhere in the module text,
        // the result is Template3.
        while (Pattern.compile("\\b" + (isRu ? TEMPLATE_VAR_NAME_RU : TEMPLATE_VAR_NAME) + index + "\\b", //$NON-NLS-1$ //$NON-NLS-2$
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CHARACTER_CLASS).matcher(text).find())
        {
            index++;
        }

        return isRu ? TEMPLATE_VAR_NAME_RU + index : TEMPLATE_VAR_NAME + index;
    }

    /**
     * If the literal is the first argument of an NStr or НСтр call, the whole call is extracted;
     * otherwise just the literal's node.
     */
    private ICompositeNode getNstrNodeForExtract(EObject literal)
    {
        EObject parent = literal.eContainer();
        
        if (parent instanceof Invocation
            && ((Invocation)parent).getParams().indexOf(literal) == 0
            && (((Invocation)parent).getMethodAccess().getName().equalsIgnoreCase(NSTR_NAME_RU)
                || ((Invocation)parent).getMethodAccess().getName().equalsIgnoreCase(NSTR_NAME)))
        {
            return NodeModelUtils.findActualNodeFor(parent);
        }
        
        return NodeModelUtils.findActualNodeFor(literal);
    }

    /**
     * Produces the call's source text with placeholders applied. The module text is cut at the
     * call's end, the replacement edits are applied to a Document, and the tail from the call's
     * start is kept. That start is unchanged because every edit lies inside the call. On an edit
     * failure the error is logged and the unmodified call text is returned.
     */
    private String getReplacedNstrText(ICompositeNode nstrNode, List<INode> linesNodes, Map<String, String> replace)
    {
        MultiTextEdit edits2 = new MultiTextEdit();
        addReplaceEdits(linesNodes, replace, edits2);

        String sourceText = nstrNode.getRootNode().getText().substring(0, nstrNode.getEndOffset());
        IDocument document = new Document(sourceText);
        try
        {
            edits2.apply(document);
            sourceText = document.get().substring(nstrNode.getOffset());
        }
        catch (MalformedTreeException | BadLocationException e)
        {
            BslPlugin.logError(e);
            sourceText = nstrNode.getRootNode().getText().substring(nstrNode.getOffset(), nstrNode.getEndOffset());
        }
        return sourceText;
    }
    
    /**
     * Maps words[i] to "%Param(i+1)%", or "%Парам(i+1)%" for the Russian variant; e.g. ["MyForm",
     * "Catalog"] gives %Param1% and %Param2%.
     */
    private Map<String, String> getStrReplaceWordReplacement(String[] words, boolean isRu)
    {
        Map<String, String> replace = new HashMap<String, String>();
        int shift = 1;
        
        for (int i = 0; i < words.length; i++)
        {
            String word = words[i];
            String param = isRu ? REPLACE_NAME_RU : REPLACE_NAME;

            replace.put(word, "%" + param + (shift + i) + "%"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        return replace;
    }
    
    /**
     * Maps words[i] to "%(i+1)", e.g. ["MyForm", "Catalog"] gives %1 and %2.
     */
    private Map<String, String> getStrTemplateWordReplacement(String[] words)
    {
        Map<String, String> replace = new HashMap<String, String>();
        int shift = 1;
        
        for (int i = 0; i < words.length; i++)
        {
            String word = words[i];

            replace.put(word, "%" + (shift + i)); //$NON-NLS-1$
        }
        
        return replace;
    }
    
    /**
     * True only for a simple statement whose left side is a feature access and whose right side is
     * the literal itself or an NStr/НСтр call taking the literal as first argument; any other
     * shape is handled by extraction.
     */
    private boolean isFeatureAssignment(Statement statement, @NonNull StringLiteral literal)
    {
        if (!(statement instanceof SimpleStatement))
        {
            return false;
        }
        
        SimpleStatement simple = (SimpleStatement)statement;
        
        if (!(simple.getLeft() instanceof FeatureAccess))
        {
            return false;
        }

        Expression right = simple.getRight();
        
        // The literal must be the whole right side; a literal nested deeper in an expression does
        // not count.
        if (literal.equals(right))
        {
            return true;
        }

        if (right instanceof Invocation 
            && ((Invocation)right).getParams().indexOf(literal) == 0
            && (((Invocation)right).getMethodAccess().getName().equalsIgnoreCase(NSTR_NAME_RU)
                || ((Invocation)right).getMethodAccess().getName().equalsIgnoreCase(NSTR_NAME)))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Acts only when the literal carries an NStr annotation, so the annotation ends up above the
     * new variable statement instead of staying with the old line.
     */
    private void moveNstrAnnotation(StringLiteral literal, ICompositeNode nstrNode, MultiTextEdit edits,
        int insertOffset, String indent, boolean isRu)
    {
        if (typeComputer.getAnnotatedTypes(literal).contains(typeComputer.getType(NSTR_NAME)))
        {
            LiteralType nstrType = typeComputer.getType(NSTR_NAME);
            INode annotationNode = typeComputer.getAnnotationNodes(literal).get(nstrType);
            
            // Moving is possible only when the annotation starts after the insert point and before
            // the call, i.e. it sits between the statement start and the call.
            if (annotationNode != null && annotationNode.getTotalOffset() < nstrNode.getOffset()
                && annotationNode.getTotalOffset() > insertOffset)
            {
                // The annotation lies between the insert point and the NStr call - simply move it
                MoveSourceEdit source = new MoveSourceEdit(annotationNode.getTotalOffset(), annotationNode.getTotalLength());
                MoveTargetEdit target = new MoveTargetEdit(insertOffset, source);
                
                edits.addChild(source);
                edits.addChild(target);
            }
            else if (annotationNode != null)
            {
                // Otherwise delete the annotation and write a new one at the insert point
                List<StringLiteral> literals = TypeUtil.getStringLiteralsInLine(literal);
                // TypeUtil works out the annotation range for this literal from the literal's
                // index among the string literals on its line.
                Pair<Integer, Integer> offsetAndLength = TypeUtil.getAnnotationOffsetAndLength(nstrType, nstrNode,
                    literals.indexOf(literal), annotationNode);
                DeleteEdit delete = new DeleteEdit(offsetAndLength.getFirst(), offsetAndLength.getSecond());
                edits.addChild(delete);
                InsertEdit insert = new InsertEdit(insertOffset, createNstrAnnotationText(indent, isRu));
                edits.addChild(insert);
            }
        }
    }

}
