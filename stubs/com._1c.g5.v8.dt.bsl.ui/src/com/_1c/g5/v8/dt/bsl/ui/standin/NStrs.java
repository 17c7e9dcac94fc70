// Stand-in translation core: NStr strings ("ru = 'Текст'; en = 'Text'") and the context keys of their translations.
package com._1c.g5.v8.dt.bsl.ui.standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;

import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;

public final class NStrs {
    private static final Pattern PART = Pattern.compile("(\\w+)\\s*=\\s*'((?:[^']|'')*)'"); //$NON-NLS-1$

    private NStrs() {
    }

    /** The literal is the first argument of NStr. */
    public static boolean isNStr(StringLiteral literal) {
        return literal.eContainer() instanceof Invocation call && call.getParams().indexOf(literal) == 0
            && List.of("nstr", "нстр").contains(call.getMethodAccess().getName().toLowerCase()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The texts of an NStr string by language code, in their order. */
    public static Map<String, String> languages(StringLiteral literal) {
        Map<String, String> result = new LinkedHashMap<>();
        Matcher matcher = PART.matcher(String.join("\n", literal.lines(false))); //$NON-NLS-1$
        while (matcher.find()) {
            result.put(matcher.group(1), matcher.group(2));
        }
        return result;
    }

    /** The literal of an NStr string with the given texts. */
    public static String literal(Map<String, String> languages) {
        StringBuilder text = new StringBuilder();
        languages.forEach((code, value) -> text.append(text.length() == 0 ? "" : "; ").append(code).append(" = '") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append(value).append('\''));
        return '"' + text.toString() + '"';
    }

    /** The key of the translations of an NStr string: its file and its text in the default language. */
    public static ContextTranslationKey key(IFile file, String defaultText) {
        return new ContextTranslationKeyImpl(file, new FeatureKey(List.of("NStr")), //$NON-NLS-1$
            BslFeatureSettings.Literals.STRING_LITERAL__KEY, defaultText);
    }
}
