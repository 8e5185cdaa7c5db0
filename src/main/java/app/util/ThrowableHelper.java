/*
 * Attaches a suppressed exception to a throwable through reflection. Any exception from the method
 * lookup or the invocation is swallowed.
 */
package app.util;

public final class ThrowableHelper {
    public static void addSuppressedSafely(final Throwable targetObject, final Throwable suppressed) {
        try {
            Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(targetObject, suppressed);
        }
        catch (Exception ex) {}
    }
}
