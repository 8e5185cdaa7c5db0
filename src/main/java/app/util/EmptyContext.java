/*
 * Context with no elements, shared through the singleton INSTANCE: fold returns the initial value
 * without calling operation, get finds nothing, and minusKey returns the same empty context.
 */
package app.util;

import java.io.Serializable;

public final class EmptyContext implements Saveable, Serializable {
   public static final EmptyContext INSTANCE;

   @Override
   public <R> R fold(R initial, Function2<? super R, ? super Saveable.ContextElement, ? extends R> operation) {
      Intrinsics.e(operation, "operation");
      return initial;
   }

   @Override
   public <E extends Saveable.ContextElement> E get(Saveable.ContextKey<E> key) {
      Intrinsics.e(key, "key");
      return null;
   }

   @Override
   public int hashCode() {
      // Constant hash, since the class holds no state.
      return 0;
   }

   @Override
   public Saveable minusKey(Saveable.ContextKey<?> key) {
      Intrinsics.e(key, "key");
      return this;
   }

   @Override
   public String toString() {
      return "EmptyCoroutineContext";
   }

   static {
      EmptyContext instance = new EmptyContext();
      INSTANCE = instance;
   }
}
