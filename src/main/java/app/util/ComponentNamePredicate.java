/*
 * Predicate over component names: test casts its argument to ComponentName and returns
 * IntentSanitizer.Builder.d's result, while and, or and negate are built by PredicateDefaults.
 */
package app.util;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ComponentNamePredicate implements Predicate {

    @Override
    public Predicate and(Predicate other) {
        return PredicateDefaults.and(this, other);
    }
    @Override
    public final boolean test(Object name) {
        return IntentSanitizer.Builder.d((ComponentName) name);
    }

    @Override
    public Predicate negate() {
        return PredicateDefaults.negate(this);
    }

    @Override
    public Predicate or(Predicate other) {
        return PredicateDefaults.or(this, other);
    }
}
