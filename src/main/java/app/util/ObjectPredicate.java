/*
 * Tests whether an argument matches a stored value using PredicateUtils.areEqual. It builds and,
 * or and negate combinations by passing itself to PredicateUtils.
 */
package app.util;

import androidx.core.util.Predicate;

public final class ObjectPredicate implements Predicate {

  public final Object value;

  public ObjectPredicate(Object obj) {
    this.value = obj;
  }

  @Override
  public final boolean test(Object obj) {
    return PredicateUtils.areEqual(this.value, obj);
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
