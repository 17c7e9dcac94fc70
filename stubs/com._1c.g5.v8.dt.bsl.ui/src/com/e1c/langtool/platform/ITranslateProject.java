// Stand-in for the translation core's project taking part in a translation.
package com.e1c.langtool.platform;

import org.eclipse.core.resources.IProject;

public interface ITranslateProject {
    IProject getProject();
}
