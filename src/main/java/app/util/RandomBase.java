/*
 * An abstract int source whose static SHARED instance comes from RandomHolder.RandomFactory.
 * DefaultRandom forwards every call to that shared instance.
 */
package app.util;

import java.io.Serializable;

public abstract class RandomBase {
    /**
     * Returns the shared instance.
     */
    public static final RandomBase getShared() {
        return SHARED;
    }

    /**
     * Returns a random int value.
     */
    public abstract int nextInt2();

    public static final class DefaultRandom extends RandomBase implements Serializable {
        public DefaultRandom() {
        }

        /**
         * The marker argument is ignored; DEFAULT passes null.
         */
        public DefaultRandom(InternalMarker internalMarker) {
            this();
        }

        @Override
        public int nextInt2() {
            return RandomBase.getShared().nextInt2();
        }
    }

    /**
     * DEFAULT is created before SHARED, but it reads SHARED only when nextInt2 is called, not
     * while it is being constructed.
     */
    public static final DefaultRandom DEFAULT = new DefaultRandom(null);
    public static final RandomBase SHARED = RandomHolder.RandomFactory.defaultRandom();

}
