/*
 * A context element registered under one shared Key and carrying a mutable active flag.
 */
package app.util;

public final class ScopeElement extends AbstractContextElement {
    /**
     * Every ScopeElement passes this same Key instance to its superclass constructor.
     */
    public static final Key Companion = new Key(null);
    public boolean active;

    public ScopeElement() {
        super(Companion);
    }

    public static final class Key implements Saveable.ContextKey<ScopeElement> {
        public Key() {}

        /**
         * The marker argument is ignored; this overload only delegates to the no-argument
         * constructor.
         */
        public Key(ConstructorMarker marker) {
            this();
        }
    }
}
