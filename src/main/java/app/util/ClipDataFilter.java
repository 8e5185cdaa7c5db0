/*
 * A predicate over ClipData whose test result comes from a static IntentSanitizer.Builder helper,
 * while and, or and negate build composite predicates through PredicateUtils with this instance as
 * one operand.
 */
package app.util;

import android.content.ClipData;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

// Predicate over ClipData that delegates to IntentSanitizer.Builder.
public final class ClipDataFilter implements Predicate {
    @Override
    public Predicate and(Predicate predicate) {
        return PredicateUtils.and(this, predicate);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils.not(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return PredicateUtils.or(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        // The cast makes test throw ClassCastException for any non-null argument that is not a
        // ClipData, so callers must only pass ClipData values.
        return IntentSanitizer.Builder.q((ClipData) obj);
    }
}
