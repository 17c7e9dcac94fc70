// Stand-in for the translation core's provider of the translations of a project.
package com.e1c.langtool.v8.dt.translator;

public interface IProjectTranslationProvider {
    String translate(String text);

    void dispose();
}
