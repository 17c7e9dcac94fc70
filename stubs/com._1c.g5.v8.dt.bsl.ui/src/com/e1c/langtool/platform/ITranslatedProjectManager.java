// Stand-in for the translation core's manager of translated projects.
package com.e1c.langtool.platform;

import org.eclipse.core.resources.IProject;

import com.e1c.langtool.v8.dt.platform.ITranslatedV8Project;

public interface ITranslatedProjectManager {
    ITranslatedV8Project getProject(IProject project);
}
