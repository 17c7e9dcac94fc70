// Stand-in for the Xtext UI's collector of the resolutions offered for an issue.
package org.eclipse.xtext.ui.editor.quickfix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtext.validation.Issue;

import com._1c.g5.v8.dt.bsl.ui.quickfix.AbstractExternalQuickfixProvider.ExternalQuickfixModification;

public class IssueResolutionAcceptor {

    /** One offered resolution. */
    public record Resolution(Issue issue, String label, String description, ExternalQuickfixModification<?> modification) {
    }

    private final List<Resolution> resolutions = new ArrayList<>();

    public void accept(Issue issue, String label, String description, String image,
        ExternalQuickfixModification<?> modification) {
        // Drops the image, which Xtext's acceptor keeps in each resolution.
        resolutions.add(new Resolution(issue, label, description, modification));
    }

    public List<Resolution> getResolutions() {
        return resolutions;
    }
}
