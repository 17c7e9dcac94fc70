// Stand-in for the host IDE's BSL preferences of a project.
package com._1c.g5.v8.dt.bsl.validation;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;

public class BslPreferences {

    /** The documentation comment options. */
    public record DocumentCommentProperties(boolean oldCommentFormat) {
    }

    public DocumentCommentProperties getDocumentCommentProperties(IProject project) {
        return new DocumentCommentProperties(
            new ProjectScope(project).getNode("com._1c.g5.v8.dt.bsl").getBoolean("oldCommentFormat", false));
    }
}
