// Stand-in for the host IDE's quick fix provider of BSL issues: asks the external providers registered with
// externalQuickfixProviders for their resolutions of an issue, and applies a chosen one to a BSL document.
package com._1c.g5.v8.dt.bsl.ui.quickfix;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.xtext.ui.editor.quickfix.Fix;
import org.eclipse.xtext.ui.editor.quickfix.Fixes;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionAcceptor;
import org.eclipse.xtext.validation.Issue;

import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextDocument;

public final class BslQuickfixProvider {
    private static List<Object> providers;

    private BslQuickfixProvider() {
    }

    private static synchronized List<Object> providers() throws CoreException {
        if (providers == null) {
            providers = new ArrayList<>();
            for (IConfigurationElement element : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("com._1c.g5.v8.dt.bsl.ui.externalQuickfixProviders")) { //$NON-NLS-1$
                providers.add(element.createExecutableExtension("class")); //$NON-NLS-1$
            }
        }
        return providers;
    }

    /** The resolutions of every provider method whose @Fix or @Fixes names the issue's code. */
    public static List<IssueResolutionAcceptor.Resolution> getResolutions(Issue issue) throws Exception {
        IssueResolutionAcceptor acceptor = new IssueResolutionAcceptor();
        for (Object provider : providers()) {
            for (Method method : provider.getClass().getMethods()) {
                Fixes fixes = method.getAnnotation(Fixes.class);
                Stream<Fix> codes = Stream.concat(Stream.ofNullable(method.getAnnotation(Fix.class)),
                    fixes == null ? Stream.empty() : Stream.of(fixes.value()));
                if (codes.anyMatch(fix -> fix.value().equals(issue.getCode()))) {
                    method.invoke(provider, issue, acceptor);
                }
            }
        }
        return acceptor.getResolutions();
    }

    /** Applies the edit of the resolution, computed on the issue's object in the parsed document. */
    public static void apply(IssueResolutionAcceptor.Resolution resolution, BslXtextDocument document) throws Exception {
        TextEdit edit = document.readOnly(resource -> resolution.modification()
            .createEdit(resource.getEObject(resolution.issue().getUriToProblem().fragment())));
        if (edit != null) {
            edit.apply(document);
        }
    }
}
