/*
 * Builds and combines androidx Predicates: negate, not, and, or and isEqualTo return new
 * predicates. The lambdas call the static test helpers, so the wrapped predicates are evaluated
 * only when the result is tested. No state is kept; each predicate captures only its arguments.
 */
package app.util;

import android.annotation.SuppressLint;

import androidx.core.util.Predicate;

import java.util.Objects;

/**
 * Static helpers for combining and negating {@link Predicate} instances.
 */
public final class PredicateUtils<T> {

    @SuppressLint({"MissingNullability"})
    public static <T> Predicate<T> negate(@SuppressLint({"MissingNullability"}) Predicate<? super T> exceptFlag) {
        Objects.requireNonNull(exceptFlag);
        // Delegates to the predicate's own negate and casts the result from Predicate<? super T>,
        // an unchecked cast.
        return (Predicate<T>) exceptFlag.negate();
    }

    @SuppressLint({"MissingNullability"})
    public static Predicate not(Predicate exceptFlag) {
        // A null predicate is accepted here and fails only when the returned predicate is tested.
        return value -> PredicateUtils.testNot(exceptFlag, value);
    }

    public static boolean areEqual(Object target, Object value) {
        return target.equals(value);
    }

    public static boolean isNullValue(Object value) {
        return Objects.isNull(value);
    }

    public static boolean testNot(Predicate exceptFlag, Object value) {
        return !exceptFlag.test(value);
    }

    public static boolean testAnd(Predicate first, Predicate second, Object value) {
        // Short-circuits, so second is not evaluated when first returns false.
        return first.test(value) && second.test(value);
    }

    public static boolean testOr(Predicate first, Predicate second, Object value) {
        return first.test(value) || second.test(value);
    }

    @SuppressLint({"MissingNullability"})
    public static Predicate and(Predicate exceptFlag, @SuppressLint({"MissingNullability"}) Predicate other) {
        // Only other is checked up front; a null first predicate fails at test time.
        Objects.requireNonNull(other);
        return value -> PredicateUtils.testAnd(exceptFlag, other, value);
    }

    @SuppressLint({"MissingNullability"})
    public static Predicate or(Predicate exceptFlag, @SuppressLint({"MissingNullability"}) Predicate other) {
        Objects.requireNonNull(other);
        return value -> PredicateUtils.testOr(exceptFlag, other, value);
    }

    @SuppressLint({"MissingNullability"})
    public static <T> Predicate<T> isEqualTo(@SuppressLint({"MissingNullability"}) Object targetRef) {
        // A null target gets a null test, which avoids areEqual's target.equals call, since that
        // call would throw on null.
        return targetRef == null
                ? value -> PredicateUtils.isNullValue(value)
                : value -> PredicateUtils.areEqual(targetRef, value);
    }
}
