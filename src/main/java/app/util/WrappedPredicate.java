/*
 * A predicate that wraps another predicate and answers test by passing that predicate and the
 * argument to PredicateUtils.testNot. and, or and negate are composed through PredicateUtils.
 */
package app.util;

import androidx.core.util.Predicate;

public final class WrappedPredicate implements Predicate {

    /**
     * Set once in the constructor without a null check.
     */
    public final Predicate wrapped;

    public WrappedPredicate(Predicate predicate) {
        this.wrapped = predicate;
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object obj) {
        return PredicateUtils.testNot(this.wrapped, obj);
    }

    @Override // androidx.core.util.Predicate
    public Predicate and(Predicate predicate) {
        return PredicateUtils.and(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public Predicate negate() {
        return PredicateUtils.not(this);
    }

    @Override // androidx.core.util.Predicate
    public Predicate or(Predicate predicate) {
        return PredicateUtils.or(this, predicate);
    }
}
