/*
 * Builds lazy iterators from a suspendable generator block. iterator2 creates a SequenceIterator
 * and sets its next step to an unintercepted coroutine over the block, with that iterator serving
 * as both receiver and completion. asIterable wraps this in a Sequence whose every iterator() call
 * starts a fresh coroutine, so each iteration runs the block from its beginning.
 */
package app.util;

import java.util.Iterator;

public class Sequences {
    public static final <T> Iterator<T> iterator2(final SuspendBlock<? super SequenceBuilder<? super T>, ? super SuspendableCallback<? super Unit>, ? extends Object> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        SequenceIterator iterator = new SequenceIterator();
        iterator.setNext(CoroutineHelper.createCoroutineUnintercepted(block, iterator, iterator));
        return iterator;
    }

    public static final <T> Sequence<T> asIterable(final SuspendBlock<? super SequenceBuilder<? super T>, ? super SuspendableCallback<? super Unit>, ? extends Object> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        return new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return Sequences.iterator2(block);
            }
        };
    }
}
