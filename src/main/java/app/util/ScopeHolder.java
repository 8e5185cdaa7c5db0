/*
 * Wraps a Scope and returns it as the delegate; isActive is always false and toString is Object's
 * default.
 */
package app.util;

public final class ScopeHolder implements ActiveState {
   public final Scope scope;

   public ScopeHolder(Scope scope) {
      this.scope = scope;
   }

   @Override
   public boolean isActive() {
      return false;
   }

   @Override
   public Scope getDelegate() {
      return this.scope;
   }

   @Override
   public String toString() {
      return super.toString();
   }
}
