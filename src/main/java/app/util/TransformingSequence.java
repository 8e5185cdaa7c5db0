/*
 * Lazily maps each element of a source sequence through a transformer function. Each iterator()
 * call opens a new source iterator and applies the transformer only inside next. Nothing is
 * computed ahead of consumption, and the source is walked once per iteration.
 */
package app.util;

import java.util.Iterator;

public final class TransformingSequence<T, R> implements Sequence<R> {
    public final Sequence<T> sequence;
    public final Function1<T, R> transformer;

    public TransformingSequence(final Sequence<? extends T> sequence, final Function1<? super T, ? extends R> transformer) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(transformer, "transformer");
        this.sequence = (Sequence<T>)sequence;
        this.transformer = (Function1<T, R>)transformer;
    }

    /**
     * Static accessors that the anonymous iterator uses to reach the enclosing instance's fields.
     */
    public static final Sequence getSequence(final TransformingSequence transformingSequence) {
        return transformingSequence.sequence;
    }

    public static final Function1 getTransformer(final TransformingSequence transformingSequence) {
        return transformingSequence.transformer;
    }

    @Override
    public Iterator<R> iterator() {
        return new Iterator<R>() {
            // Opened when the iterator is created, one per iterator() call.
            public final Iterator<T> sourceIterator = TransformingSequence.getSequence(TransformingSequence.this).iterator();
            
            @Override
            public boolean hasNext() {
                return this.sourceIterator.hasNext();
            }
            
            @Override
            public R next() {
                // The transformer runs once per next call. Calling next past the end propagates
                // whatever the source iterator throws.
                return (R) TransformingSequence.getTransformer(TransformingSequence.this).invoke(this.sourceIterator.next());
            }

            @Override
            public void remove() {
                // Elements cannot be removed through this view.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
