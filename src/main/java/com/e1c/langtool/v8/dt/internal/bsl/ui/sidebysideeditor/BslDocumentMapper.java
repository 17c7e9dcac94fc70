package com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor;

import com._1c.g5.gumtree.core.tree.INode;
import com._1c.g5.gumtree.core.tree.Mapping;
import com._1c.g5.gumtree.core.tree.MappingStore;
import com._1c.g5.gumtree.core.tree.Node;
import com._1c.g5.gumtree.core.tree.TreeGeneratorException;
import com._1c.g5.gumtree.core.utils.CompareUtils;
import com._1c.g5.v8.dt.bsl.gumtree.tree.generator.BslTreeGenerator;
import com.e1c.langtool.v8.dt.internal.bsl.ui.BslPlugin;

import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.xtext.parser.IParseResult;
import org.eclipse.xtext.parser.IParser;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Line mapping provider for {@link IDocument}s containing BSL code.
 */
public class BslDocumentMapper {
    
    private static final String METHODNAME_GENERATE_GUMTREE_AST = "generateGumTreeAST"; //$NON-NLS-1$
    
    /**
     * Only these node kinds survive filtering, so the tree comparison aligns methods, regions,
     * returns and try blocks and ignores finer statements.
     */
    private static final Set<String> NODE_TYPE_WHITELIST = new HashSet<String>(Arrays.asList( //
        "Function", "Procedure", //$NON-NLS-1$ //$NON-NLS-2$
        "RegionPreprocessor", "RegionPreprocessorDeclareStatement", //$NON-NLS-1$ //$NON-NLS-2$
        "ReturnStatement", //$NON-NLS-1$
        "TryExceptStatement", "TryExceptStatementExcept" //$NON-NLS-1$ //$NON-NLS-2$
    ));
    
    
    private final IParser bslParser;
    
    private int leftDocumentLineCount;
    
    private int rightDocumentLineCount;
    
    private final NavigableMap<Integer, Integer> lineMapping = new TreeMap<>();
    
    private final NavigableMap<Integer, Integer> inverseLineMapping = new TreeMap<>();
    
    /**
     * Creates new instance of {@link BslDocumentMapper}.
     */
    public BslDocumentMapper() {
        // The parser comes from the provider registered for the bsl extension; without one, the
        // mapper builds no trees and falls back to the edge-only mapping.
        IResourceServiceProvider rsp = IResourceServiceProvider.Registry.INSTANCE.getResourceServiceProvider(URI //
            .createURI("*.bsl")); //$NON-NLS-1$
        if (rsp != null) {
            bslParser = rsp.get(IParser.class);
        } else {
            bslParser = null;
        }
    }
    
    /**
     * Updates line mapping on two given documents.
     * 
     * @param leftDocument Left or the original document.
     * @param rightDocument Right or the translated document.
     * @param monitor the progress monitor
     */
    public void updateMapping(IDocument leftDocument, IDocument rightDocument,
        IProgressMonitor monitor)
    {
        MappingStore mappingStore;
        try {
            INode leftRootNode = generateGumTreeAST(leftDocument);
            INode rightRootNode = generateGumTreeAST(rightDocument);
            // Any document that yields no tree gives a null store, which still produces the
            // two-point start and end mapping.
            if (leftRootNode == null || rightRootNode == null) {
                mappingStore = null;
            } else {
                mappingStore = CompareUtils.compareTwoTrees(filterTree(leftRootNode), //
                    filterTree(rightRootNode), 0, monitor);
            }
        } catch (TreeGeneratorException e) {
            // Tree generation failures are logged only in debug mode; reflection failures in
            // generateGumTreeAST are always logged.
            if (BslPlugin.getDefault().isDebugging()) {
                BslPlugin.logError(e);
            }
            mappingStore = null;
        }
        updateLineMapping(mappingStore, leftDocument, rightDocument);
    }
    
    private INode generateGumTreeAST(IDocument document) throws TreeGeneratorException {
        // hacking into internal methods
        INode gumTreeRootNode = null;
        if (bslParser != null) {
            BslTreeGenerator bslTreeGen = new BslTreeGenerator(document);
            Reader reader = new StringReader(document.get());
            IParseResult parseResult = bslParser.parse(reader);
            EObject ast = parseResult.getRootASTElement();
            try {
                // XXX: This may break due to major API change in 1C:EDT
                Method m = bslTreeGen.getClass().getDeclaredMethod(METHODNAME_GENERATE_GUMTREE_AST, //
                    EObject.class);
                m.setAccessible(true);
                gumTreeRootNode = (INode) m.invoke(bslTreeGen, ast);
            } catch (NoSuchMethodException | SecurityException | IllegalAccessException //
                    | IllegalArgumentException | InvocationTargetException e)
            {
                BslPlugin.logError(e);
            }
        }
        return gumTreeRootNode;
    }
    
    private void updateLineMapping(MappingStore mappingStore, IDocument leftDocument, //
        IDocument rightDocument)
    {
        lineMapping.clear();
        inverseLineMapping.clear();
        try {
            leftDocumentLineCount = leftDocument.getNumberOfLines();
            rightDocumentLineCount = rightDocument.getNumberOfLines();
            // Anchoring line 0 to line 0 and line count to line count means every lookup has a
            // bracketing entry in both directions.
            lineMapping.put(0, 0);
            inverseLineMapping.put(0, 0);
            if (mappingStore != null) {
                for (Mapping mapping : mappingStore) {
                    int leftLine = leftDocument.getLineOfOffset(mapping.getFirst().getPos());
                    int rightLine = rightDocument.getLineOfOffset(mapping.getSecond().getPos());
                    // Several nodes can start on the same line; the last mapping iterated for a
                    // line wins, in both maps.
                    lineMapping.put(leftLine, rightLine);
                    inverseLineMapping.put(rightLine, leftLine);
                }
            }
            // Put after the node mappings so the end anchor always overrides any node entry at
            // that key.
            lineMapping.put(leftDocumentLineCount, rightDocumentLineCount);
            inverseLineMapping.put(rightDocumentLineCount, leftDocumentLineCount);
        } catch (BadLocationException e) {
            BslPlugin.logError(e);
        }
    }

    /**
     * Returns matching top-visible line in the referenced document part.
     * 
     * @param differenceLeft true to compare left-visible part with right document etc.
     * @param topLineNumber top-visible line number in source document part.
     * @param visibleLineCount the amount of lines that are visible in the IDocument part.
     * @return the line number that is top line in the referenced document part.
     */
    public int getMatchingTopLine(boolean differenceLeft, int topLineNumber, int visibleLineCount) {
        // The number of currently visible middle line
        int correspondenceLine = topLineNumber + visibleLineCount / 2;
        NavigableMap<Integer, Integer> lineMapping;
        int source, target;
        if (differenceLeft) {
            lineMapping = this.lineMapping;
            source = leftDocumentLineCount;
            target = rightDocumentLineCount;
        } else {
            lineMapping = inverseLineMapping;
            source = rightDocumentLineCount;
            target = leftDocumentLineCount;
        }
        // find the nearest key not below the current line
        Map.Entry<Integer, Integer> lastSavedLine = lineMapping.ceilingEntry(correspondenceLine);
        // if check fails, selected line is at the end of the file below all saved coordinates
        if (lastSavedLine == null) {
            lastSavedLine = lineMapping.lastEntry();
        }
        // final value of line in the source document
        int sourceLine, targetLine;
        int topLineOffset;
        // Unreachable after updateMapping, since the maps always hold the end anchor; kept for the
        // state before any update.
        if (lastSavedLine == null) {
            sourceLine = source - 1;
            targetLine = target - 1;
        } else {
            sourceLine = lastSavedLine.getKey();
            targetLine = lastSavedLine.getValue();
        }
        if (sourceLine >= correspondenceLine) {
            topLineOffset = 0;
        } else {
            topLineOffset = correspondenceLine - sourceLine;
        }
        // final value of line in the target document
        int targetLineForCorrespondingTopLine = targetLine + topLineOffset;
        // final correct offset for target top line based on how much source line associated with top line
        // differs from correspondingTopLine.
        int targetTopLineOffset = sourceLine - topLineNumber;
        // final top line of corresponding editor in the target document
        return Math.max(0, targetLineForCorrespondingTopLine - targetTopLineOffset);
    }
    
    private INode filterTree(INode gumTreeRootNode) {
        // Copies the node itself; children are then rebuilt from the whitelisted ones only, so a
        // non-whitelisted node drops its whole subtree.
        INode filteredRootNode = new Node((Node) gumTreeRootNode);
        for (INode node : gumTreeRootNode.getChildren()) {
            if (NODE_TYPE_WHITELIST.contains(node.getTokenName())) {
                filteredRootNode.addChild(filterTree(node));
            }
        }
        return filteredRootNode;
    }
}
