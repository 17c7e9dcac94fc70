// Stand-in for the host IDE's base of quick fix providers contributed by other bundles.
package com._1c.g5.v8.dt.bsl.ui.quickfix;

import java.util.function.Function;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.xtext.validation.Issue;

public abstract class AbstractExternalQuickfixProvider {

    /** Computes the edit of a resolution from the object the issue is about. */
    public static class ExternalQuickfixModification<E extends EObject> {
        private final Class<E> clazz;
        private final Function<E, TextEdit> function;

        public ExternalQuickfixModification(Issue issue, Class<E> clazz, Function<E, TextEdit> function) {
            this.clazz = clazz;
            this.function = function;
        }

        /** The edit for the object, or null when the object is not of the expected type. */
        public TextEdit createEdit(EObject object) {
            return clazz.isInstance(object) ? function.apply(clazz.cast(object)) : null;
        }
    }
}
