package app.util;

import java.util.Random;

/**
 * A {@link RandomBase} backed by a {@link Random} instance supplied by subclasses.
 */
public abstract class RandomSource extends RandomBase {
    
    public abstract Random getRandom();

    @Override
    public int nextInt2() {
        // Draws from whatever Random the subclass returns on each call.
        return getRandom().nextInt();
    }
}
