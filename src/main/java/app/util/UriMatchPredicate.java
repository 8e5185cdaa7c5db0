/*
 * Predicate that tests a Uri against a UriMatcher through UriMatcherCompat. The and, or and negate
 * combinators are delegated to PredicateUtils.
 */
package app.util;

import android.content.UriMatcher;
import android.net.Uri;

import androidx.core.content.UriMatcherCompat;
import androidx.core.util.Predicate;

public final class UriMatchPredicate implements Predicate {
    public final UriMatcher matcher;
    
    public UriMatchPredicate(final UriMatcher matcher) {
        this.matcher = matcher;
    }
    
    @Override
    public Predicate and(final Predicate predicate) {
        return PredicateUtils.and(this, predicate);
    }

    @Override
    public final boolean test(final Object o) {
        // The argument is cast to Uri, so a non-Uri value throws ClassCastException.
        return UriMatcherCompat.a(this.matcher, (Uri)o);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils.not(this);
    }

    @Override
    public Predicate or(final Predicate predicate) {
        return PredicateUtils.or(this, predicate);
    }
}
