/*
 * Extends CoroutineIntrinsicsJvm and exposes the Kotlin runtime's coroutine-suspended marker
 * through a static getter.
 */
package app.util;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public class CoroutineIntrinsics
        extends CoroutineIntrinsicsJvm {
    public static final Object getCoroutineSuspended() {
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }

}
