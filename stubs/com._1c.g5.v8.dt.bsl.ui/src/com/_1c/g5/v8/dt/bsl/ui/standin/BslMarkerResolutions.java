// Stand-in for the host IDE's quick fixes of BSL problem markers: a marker is turned back into its issue, the
// resolutions of the external quick fix providers are offered, and the chosen one is applied in the BSL editor.
package com._1c.g5.v8.dt.bsl.ui.standin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.emf.common.util.URI;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.IMarkerResolutionGenerator2;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.xtext.ui.editor.XtextEditor;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionAcceptor;
import org.eclipse.xtext.util.Strings;
import org.eclipse.xtext.validation.Issue;

import com._1c.g5.v8.dt.bsl.ui.quickfix.BslQuickfixProvider;

public class BslMarkerResolutions implements IMarkerResolutionGenerator2 {

    @Override
    public boolean hasResolutions(IMarker marker) {
        return getResolutions(marker).length > 0;
    }

    @Override
    public IMarkerResolution[] getResolutions(IMarker marker) {
        Issue.IssueImpl issue = new Issue.IssueImpl();
        issue.setCode(marker.getAttribute(BslBuilder.CODE, null));
        String data = marker.getAttribute(BslBuilder.DATA, ""); //$NON-NLS-1$
        issue.setData(data.isEmpty() ? new String[0] : Strings.unpack(data));
        issue.setUriToProblem(URI.createURI(marker.getAttribute(BslBuilder.URI_TO_PROBLEM, ""))); //$NON-NLS-1$
        try {
            return BslQuickfixProvider.getResolutions(issue).stream().map(Resolution::new)
                .toArray(IMarkerResolution[]::new);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A provider's resolution: opens the marker's module in the BSL editor and applies its edit there. */
    private record Resolution(IssueResolutionAcceptor.Resolution resolution) implements IMarkerResolution2 {
        @Override
        public String getLabel() {
            return resolution.label();
        }

        @Override
        public String getDescription() {
            return resolution.description();
        }

        @Override
        public Image getImage() {
            return null;
        }

        @Override
        public void run(IMarker marker) {
            try {
                XtextEditor editor = (XtextEditor)IDE.openEditor(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), (IFile)marker.getResource(),
                    "com._1c.g5.v8.dt.bsl.Bsl"); //$NON-NLS-1$
                BslQuickfixProvider.apply(resolution, editor.getDocument());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
