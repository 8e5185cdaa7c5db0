/*
 * A predicate that casts its argument to Uri and returns the answer of IntentSanitizer.Builder.i
 * for it, so any argument that is not a Uri throws ClassCastException. The and, or and negate
 * methods combine through PredicateUtils.
 */
package app.util;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriSanitizerFilter implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return IntentSanitizer.Builder.i((Uri) obj);
    }

    @Override
    public Predicate and(Predicate predicate) {
        return PredicateUtils.and(this, predicate);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return PredicateUtils.or(this, predicate);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils.not(this);
    }
}
