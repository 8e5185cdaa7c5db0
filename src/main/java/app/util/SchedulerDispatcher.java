/*
 * Dispatcher backed by a CoroutineScheduler that the constructor builds from the pool sizes,
 * keep-alive time and name it is given. dispatch and dispatchToScheduler both hand blocks to that
 * scheduler, and only dispatchToScheduler passes a task handle and tail-dispatch flag from the
 * caller.
 */
package app.util;

import kotlinx.coroutines.scheduling.CoroutineScheduler;

public class SchedulerDispatcher extends ExecutorTaskDispatcher {
   public final int corePoolSize;
   public final int maxPoolSize;
   public final long idleKeepAliveNanos;
   public final String schedulerName;
   public CoroutineScheduler scheduler;

   public SchedulerDispatcher(int corePoolSize, int maxPoolSize, long idleKeepAliveNanos, String schedulerName) {
      this.corePoolSize = corePoolSize;
      this.maxPoolSize = maxPoolSize;
      this.idleKeepAliveNanos = idleKeepAliveNanos;
      this.schedulerName = schedulerName;
      // createScheduler reads the four fields, so it must run after they are assigned or it would
      // see zeros and null.
      this.scheduler = this.createScheduler();
   }

   @Override
   public void dispatch(Saveable context, Runnable block) {
      CoroutineScheduler.f(this.scheduler, block, null, false, 6, null);
   }

   public final CoroutineScheduler createScheduler() {
      return new CoroutineScheduler(this.corePoolSize, this.maxPoolSize, this.idleKeepAliveNanos, this.schedulerName);
   }

   /**
    * Forwards the caller's task handle and tailDispatch flag unchanged, where dispatch supplies
    * fixed arguments instead.
    */
   public final void dispatchToScheduler(Runnable block, TaskHandle taskHandle, boolean tailDispatch) {
      this.scheduler.e(block, taskHandle, tailDispatch);
   }
}
