/*
 * Runs submitted Runnables on an underlying dispatcher with at most parallelism of them running at
 * once. Tasks go into a shared queue, and this same object is dispatched as a worker up to
 * parallelism times, each run call draining that queue. runningWorkers counts the active workers
 * and changes only under workerLock, where the queue is checked again before a worker exits so
 * that no task is left behind.
 */
package app.util;

public final class LimitingDispatcher extends TaskDispatcher implements Runnable, DelaySupport {
   private volatile int runningWorkers;
   public final TaskDispatcher dispatcher;
   public final int parallelism;
   public final DelaySupport delegateScheduler;
   public final TaskQueue<Runnable> taskQueue;
   public final Object workerLock;

   public LimitingDispatcher(TaskDispatcher dispatcher, int parallelism) {
      this.dispatcher = dispatcher;
      this.parallelism = parallelism;
      DelaySupport delaySupport;
      if (dispatcher instanceof DelaySupport) {
         delaySupport = (DelaySupport)dispatcher;
      } else {
         delaySupport = null;
      }

      // Delays are served by the wrapped dispatcher when it supports them, and by DefaultDelays
      // otherwise.
      this.delegateScheduler = delaySupport == null ? DefaultDelays.get() : delaySupport;
      this.taskQueue = new TaskQueue<>(false);
      this.workerLock = new Object();
   }

   @Override
   public void dispatch(Saveable context, Runnable block) {
      // The task is queued before the limit check, so when no worker starts here a running one
      // still picks it up; tryAcquireWorker confirms the unlocked read under the lock.
      if (!this.enqueueAndCheckLimit(block) && this.tryAcquireWorker()) {
         this.dispatcher.dispatch(this, this);
      }

   }

   public final boolean enqueueAndCheckLimit(Runnable block) {
      this.taskQueue.add(block);
      return this.runningWorkers >= this.parallelism;
   }

   public final boolean tryAcquireWorker() {
      synchronized (this.workerLock) {
         if (this.runningWorkers < this.parallelism) {
            ++this.runningWorkers;
            return true;
         }
      }
      return false;
   }

   @Override
   public void run() {
      while (true) {
         int processed = 0;
         while (true) {
            Runnable task = this.taskQueue.poll();
            if (task == null) {
               break;
            }

            // A task that throws goes to the exception handling path instead of ending the worker
            // and stranding the tasks still queued.
            try {
               task.run();
            } catch (Throwable error) {
               CoroutineExceptionsKt.handleUncaughtException(EmptyContext.INSTANCE, error);
            }

            // Yield the thread back to the underlying dispatcher after a batch of tasks
            if (++processed >= 16 && this.dispatcher.isDispatchNeeded(this)) {
               // After 16 tasks, if the dispatcher asks for it, the worker re-dispatches itself
               // and returns without giving up its slot, so runningWorkers stays correct.
               this.dispatcher.dispatch(this, this);
               return;
            }
         }

         // The slot is released and the queue checked under the same lock tryAcquireWorker uses;
         // if a task arrived in the meantime, the slot is taken back and draining resumes.
         synchronized (this.workerLock) {
            --this.runningWorkers;
            if (this.taskQueue.size() == 0) {
               return;
            }

            ++this.runningWorkers;
            Unit unit = Unit.INSTANCE;
         }
      }
   }
}
