/*
 * Settles one decision per operation that racing threads all agree on: the first value to replace
 * NO_DECISION by compare-and-set is kept, and every resolve call passes that same value to
 * onDecided and returns it.
 */
package app.util;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class ConsensusOp<T> extends OperationDescriptor {

    /**
     * This is a reflective updater bound to the field named _consensus, so that field must keep
     * its name and stay a volatile Object.
     */
    public static final AtomicReferenceFieldUpdater consensusUpdater =
            AtomicReferenceFieldUpdater.newUpdater(ConsensusOp.class, Object.class, "_consensus");
    private volatile Object _consensus = RetryDecision.NO_DECISION;

    @Override
    public final Object resolve(Object affected) {
        Object decision = this._consensus;
        if (decision == RetryDecision.NO_DECISION) {
            decision = decide(propose((T) affected));
        }
        onDecided((T) affected, decision);
        return decision;
    }

    public final Object decide(Object decision) {
        Object current = this._consensus;
        // If the CAS fails, another thread decided first, so its stored value is reread and
        // returned.
        return current != RetryDecision.NO_DECISION
                ? current
                : consensusUpdater.compareAndSet(this, RetryDecision.NO_DECISION, decision) ? decision : this._consensus;
    }

    @Override
    public ConsensusOp<?> getRoot() {
        return this;
    }

    public long getPriority() {
        return 0L;
    }

    public abstract void onDecided(T affected, Object decision);

    public abstract Object propose(T affected);
}
