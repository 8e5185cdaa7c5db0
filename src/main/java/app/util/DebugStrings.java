/*
 * Builds debug labels for objects from their simple class name and their identity hash in hex.
 * safeToString prefers a callback's own toString and falls back to the class name when that call
 * fails.
 */
package app.util;

// Shared helpers for debug toString output.
public final class DebugStrings {
    public static final String simpleClassName(Object target) {
        return target.getClass().getSimpleName();
    }

    public static final String identityHex(Object target) {
        return Integer.toHexString(System.identityHashCode(target));
    }

    /**
     * ScopeMarker callbacks return their own toString directly; all others get a "text@hex" label
     * built inside a Result so a throwing toString cannot escape.
     */
    public static final String safeToString(SuspendableCallback<?> callback) {
        if (callback instanceof ScopeMarker) {
            return callback.toString();
        }
        Object asString;
        try {
            Result.ResultType resultType = Result.Companion;
            // The concatenation implicitly calls callback.toString(), which is the call that may
            // throw; identityHex uses System.identityHashCode, so an overridden hashCode does not
            // affect the suffix.
            asString = Result.of(callback + "@" + identityHex(callback));
        } catch (Throwable th) {
            Result.ResultType resultType2 = Result.Companion;
            asString = Result.of(ExceptionFormatter.toFailure(th));
        }
        // Fall back to the class name when the callback's own toString failed
        String stringValue = (String) (Result.exceptionOrNull(asString) != null
                ? callback.getClass().getName() + "@" + identityHex(callback)
                : asString);
        return stringValue;
    }
}
