/*
 * Builds Sequence objects in three ways. It wraps an Iterator as a sequence passed through
 * constrainOnce. It wraps any sequence in a ConstrainedSequence unless it already is one. It
 * generates a sequence from a seed and a next-value function, which is empty when the seed is
 * null.
 */
package app.util;

import java.util.Iterator;

public class SequenceUtils extends SequenceBase
{
    public static final <T> Sequence<T> asSequence(final Iterator<? extends T> iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        // The same iterator is returned on every iterator() call, so elements already consumed are
        // not replayed.
        return SequenceUtils.constrainOnce(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) iterator;
            }
        });
    }
    
    public static final <T> Sequence<T> constrainOnce(final Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Sequence<T> constrainedSequence;
        // A sequence that is already constrained is returned as is, so wrapping twice adds no
        // second layer.
        if (sequence instanceof ConstrainedSequence) {
            constrainedSequence = (Sequence<T>) sequence;
        }
        else {
            constrainedSequence = new ConstrainedSequence<T>((Sequence<T>) sequence);
        }
        return constrainedSequence;
    }

    public static final <T> Sequence<T> generateSequence(final T seed, final Function1<? super T, ? extends T> nextFunction) {
        Intrinsics.checkNotNullParameter(nextFunction, "nextFunction");
        // Supplies the seed as the first element of the sequence.
        final class SeedSupplier extends Lambda<T> implements Function0<T> {
            @Override
            public final T invoke() {
                return seed;
            }

            public SeedSupplier() {
                super(0);
            }
        }
        Sequence<T> generatedSequence;
        // A null seed gives the shared empty sequence and never calls nextFunction.
        if (seed == null) {
            generatedSequence = (Sequence<T>) EmptySequence.INSTANCE;
        }
        else {
            // The seed supplier provides the first element, and GeneratedSequence handles the
            // rest.
            generatedSequence = new GeneratedSequence<>(new SeedSupplier(), nextFunction);
        }
        return generatedSequence;
    }
}
