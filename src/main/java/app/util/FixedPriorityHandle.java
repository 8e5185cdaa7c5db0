/*
 * TaskHandle whose id is the priority fixed at construction; completing it does nothing.
 */
package app.util;

public final class FixedPriorityHandle implements TaskHandle {
   public final int priority;

   public FixedPriorityHandle(int priority) {
      this.priority = priority;
   }

   @Override public void onComplete() {
   }

   @Override
   public int getId() {
      return this.priority;
   }
}
