/*
 * Predicate that casts each value to String and returns IntentSanitizer.Builder.j's answer for it;
 * and, or and negate build composite predicates through PredicateUtils.
 */
package app.util;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class StringKeyPredicate implements Predicate {

    @Override
    public final boolean test(Object value) {
        // A value that isn't a String throws ClassCastException.
        return IntentSanitizer.Builder.j((String) value);
    }

    @Override
    public Predicate and(Predicate other) {
        return PredicateUtils.and(this, other);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils.not(this);
    }

    @Override
    public Predicate or(Predicate other) {
        return PredicateUtils.or(this, other);
    }
}
