// Stand-in for the host IDE's execution environments of a method, and the string literal lines helper of the model.
package com._1c.g5.v8.dt.mcore.util;

import java.util.List;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public final class Environments {
    public static final Environments ALL = new Environments();

    private Environments() {
    }

    /**
     * The lines of a string literal: as written (quotes and leading '|' included), or their bare
     * content with doubled quotes made single.
     */
    public static EList<String> lines(List<String> raw, boolean withQuotes) {
        EList<String> result = new BasicEList<>();
        for (String line : raw) {
            if (withQuotes) {
                result.add(line);
                continue;
            }
            String text = line.startsWith("\"") || line.startsWith("|") ? line.substring(1) : line;
            if (text.endsWith("\"") && !text.endsWith("\"\"") || text.endsWith("\"\"\"")) {
                text = text.substring(0, text.length() - 1);
            }
            result.add(text.replace("\"\"", "\""));
        }
        return result;
    }
}
