// Stand-in for the translation core's manager of translating projects.
package com.e1c.langtool.platform;

import org.eclipse.core.resources.IProject;

public interface ITranslatingProjectManager {
    ITranslatingProject getProject(IProject project);
}
