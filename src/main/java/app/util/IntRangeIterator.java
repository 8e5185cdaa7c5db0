/*
 * Iterates an int progression from start to last, inclusive, by step. The iterator stops only when
 * a returned value equals last exactly.
 */
package app.util;

import java.util.NoSuchElementException;

public final class IntRangeIterator extends IntIterator {
    public final int step;
    public int next;
    public final int last;
    public boolean remaining;

    public IntRangeIterator(int start, int last, int step) {
        this.step = step;
        this.last = last;
        boolean z = true;
        // The progression is empty if it moves away from last: start above last for a positive
        // step, or start below last otherwise. An empty iterator parks next at last.
        if (step > 0 ? start > last : start < last) {
            z = false;
        }
        this.remaining = z;
        this.next = !z ? last : start;
    }

    @Override
    public boolean hasNext() {
        return this.remaining;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Since the end is found by equality, last must lie on the progression; for example, start
        // 1, last 7, step 3 yields 1, 4, 7, and the next call throws.
        if (value == this.last) {
            if (!this.remaining) {
                throw new NoSuchElementException();
            }
            this.remaining = false;
        } else {
            this.next = value + this.step;
        }
        return value;
    }
}
