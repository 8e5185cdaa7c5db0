/*
 * Tracks a use count alongside a task queue that is created lazily. takeCapacity adds to
 * usedCapacity, sets shutdownPending when weighted is false, and release subtracts from the count.
 * When a release brings the count to zero or below while shutdownPending is set, it calls the
 * overridable shutdown. queueTask creates the queue on first use, and testTask polls and runs one
 * task at a time on the caller's thread.
 */
package app.util;

public abstract class TaskQueueDispatcher extends QueueBase {
    public long usedCapacity;
    public boolean shutdownPending;
    public TaskDeque<QueueTask<?>> taskQueue;

    /**
     * Returns 0 while a task is waiting, and Long.MAX_VALUE when the queue is empty or not yet
     * created.
     */
    public long nextTaskDelay() {
        TaskDeque<QueueTask<?>> deque = this.taskQueue;
        if (deque == null) {
            return Long.MAX_VALUE;
        }
        return deque.isEmpty() ? Long.MAX_VALUE : 0L;
    }

    public void shutdown() {
    }

    public final boolean hasAvailableCapacity() {
        // Becomes true once usedCapacity reaches 4294967296, the weight of one weighted use; a
        // count made only of unweighted uses below that, such as 1, gives false.
        return this.usedCapacity >= toInt(true);
    }

    public final boolean isEmpty() {
        TaskDeque<QueueTask<?>> deque = this.taskQueue;
        if (deque != null) {
            return deque.isEmpty();
        }
        return true;
    }

    public final void queueTask(QueueTask<?> task) {
        TaskDeque<QueueTask<?>> deque = this.taskQueue;
        if (deque == null) {
            deque = new TaskDeque<>();
            this.taskQueue = deque;
        }
        deque.add(task);
    }

    public final boolean testTask() {
        QueueTask<?> task;
        TaskDeque<QueueTask<?>> deque = this.taskQueue;
        // Polls one task and runs it; a missing or empty queue returns false, and a task that
        // throws has already been removed when the exception propagates.
        if (deque == null || (task = deque.poll()) == null) {
            return false;
        }
        task.run();
        return true;
    }

    public final void release(boolean weighted) {
        long useCount = toInt(weighted);
        long j = this.usedCapacity;
        this.usedCapacity = j - useCount;
        // For example, a count of 1 released unweighted drops to 0, so shutdown runs if
        // shutdownPending is set, while a count of 2 drops to 1 and the method returns.
        if (j - useCount > 0) {
            return;
        }
        if (this.shutdownPending) {
            shutdown();
        }
    }

    // Applies the default argument (false) when bit 0 of the mask is set.
    public static void takeCapacity$default(TaskQueueDispatcher taskQueueDispatcher, boolean weighted, int mask, Object obj) {
        if (obj == null) {
            if ((mask & 1) != 0) {
                weighted = false;
            }
            taskQueueDispatcher.takeCapacity(weighted);
            return;
        }
        // Any non-null obj ends in this exception instead of a call.
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: incrementUseCount");
    }

    public final void takeCapacity(boolean weighted) {
        long useCount = toInt(weighted);
        this.usedCapacity += useCount;
        if (!weighted) {
            this.shutdownPending = true;
        }
    }

    // Weighted uses are counted in the upper 32 bits, all others count as one.
    public final long toInt(boolean weighted) {
        return weighted ? 4294967296L : 1L;
    }
}
