/*
 * Predicate that holds when both wrapped predicates hold for a value. The test and the and, or and
 * negate combinators are delegated to PredicateUtils.
 */
package app.util;

import androidx.core.util.Predicate;

public final class CombinedPredicate implements Predicate {
    public final Predicate first;
    public final Predicate second;

    public CombinedPredicate(final Predicate first, final Predicate second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Predicate and(final Predicate predicate) {
        return PredicateUtils.and(this, predicate);
    }

    @Override
    public final boolean test(final Object t) {
        // Evaluation order and short-circuiting are left to PredicateUtils.testAnd.
        return PredicateUtils.testAnd(this.first, this.second, t);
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
