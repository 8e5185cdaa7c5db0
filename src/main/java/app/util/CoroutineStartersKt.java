/*
 * Starts a suspendable block against a completion callback in one of two ways. startCoroutine and
 * startCoroutineCancellable build a coroutine through CoroutineIntrinsics, take its intercepted
 * form and resume it with Unit through DispatchedResumer. If that start throws, they report the
 * failure to the completion and rethrow it. startUndispatched and startUndispatchedWithReceiver
 * instead invoke the block at once on the calling thread inside the completion's thread context,
 * then resume the intercepted completion themselves unless the block returns the suspended marker.
 */
package app.util;

public final class CoroutineStartersKt {
    public static final <T> void startCoroutine(final Function1<? super SuspendableCallback<? super T>, ? extends Object> receiver, SuspendableCallback<? super T> completion) throws Throwable {
        try {
            SuspendableCallback startCoroutineUninterceptedOrReturn = CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createCoroutine(receiver, completion));
            Result.ResultType resultType = Result.COMPANION;
            // Unlike the cancellable variant, this passes no onCancellation handler; the defaults
            // overload receives null and mask 2.
            DispatchedResumer.resumeCancellableWithDefaults(startCoroutineUninterceptedOrReturn, Result.of(Unit.INSTANCE), null, 2, null);
        } catch (Throwable th) {
            // resumeWithException always throws, so a failed start both reaches the completion and
            // propagates to the caller.
            resumeWithException(completion, th);
        }
    }

    public static final <R, T> void startCoroutineCancellable(final Function2<? super R, ? super SuspendableCallback<? super T>, ? extends Object> receiver, R r, SuspendableCallback<? super T> completion, Function1<? super Throwable, Unit> onCancellation) throws Throwable {
        try {
            SuspendableCallback startCoroutineUninterceptedOrReturn = CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createCoroutineWithReceiver(receiver, r, completion));
            Result.ResultType resultType = Result.COMPANION;
            DispatchedResumer.resumeCancellable(startCoroutineUninterceptedOrReturn, Result.of(Unit.INSTANCE), onCancellation);
        } catch (Throwable th) {
            resumeWithException(completion, th);
        }
    }

    // Resumes the completion with the failure, then rethrows it to the caller.
    public static final void resumeWithException(SuspendableCallback<?> receiver, Throwable ex) throws Throwable {
        Result.ResultType resultType = Result.COMPANION;
        Object exception = ExceptionFormatter.createFailure(ex);
        receiver.resumeWith(Result.of(exception));
        // If resumeWith itself throws, that exception propagates instead of ex.
        throw ex;
    }

    public static void startCoroutineCancellableWithDefaults(Function2 receiver, Object value, SuspendableCallback completion, Function1 onCancellation, int mask, Object marker) throws Throwable {
        // Only bit value 4 of mask matters here, and it replaces any supplied onCancellation with
        // null; marker is ignored.
        if ((mask & 4) != 0) {
            onCancellation = (Function1) null;
        }

        startCoroutineCancellable(receiver, (Object) value, completion, onCancellation);
    }

   public static final <T> void startUndispatched(Function1<? super SuspendableCallback<? super T>, ? extends Object> block, SuspendableCallback<? super T> completion) {
      // The block receives this intercepted callback, and the same callback is resumed below.
      SuspendableCallback intercepted = CallbackInterceptors.intercept(completion);

      Object outcome;
      try {
         Saveable context = completion.getContext();
         // previousState is kept so that the finally block restores the thread context even when
         // the block throws.
         Object previousState = ThreadContexts.update(context, (Object)null);

         try {
            // The block runs directly on the caller's thread with no dispatch, after
            // FunctionArity.check with arity 1.
            outcome = ((Function1)FunctionArity.check(block, 1)).invoke(intercepted);
         } finally {
            ThreadContexts.restore(context, previousState);
         }
      } catch (Throwable error) {
         Result.ResultType companion = Result.Companion;
         // A throw from the block goes through ExceptionFormatter.a and Result.a to the callback,
         // and the method returns without rethrowing, unlike the dispatched starters.
         intercepted.resumeWith(Result.a(ExceptionFormatter.a(error)));
         return;
      }

      // When the block returns the suspended marker, nothing is delivered here; any other value,
      // null included, goes to resumeWith.
      if (outcome != CoroutineIntrinsics.getCoroutineSuspended()) {
         intercepted.resumeWith(Result.a(outcome));
      }

   }

   /**
    * Works like startUndispatched, except the block takes receiver first and is checked for arity
    * 2.
    */
   public static final <R, T> void startUndispatchedWithReceiver(Function2<? super R, ? super SuspendableCallback<? super T>, ? extends Object> block, R receiver, SuspendableCallback<? super T> completion) {
      SuspendableCallback intercepted = CallbackInterceptors.intercept(completion);

      Object outcome;
      try {
         Saveable context = completion.getContext();
         Object previousState = ThreadContexts.update(context, (Object)null);

         try {
            outcome = ((Function2)FunctionArity.check(block, 2)).invoke(receiver, intercepted);
         } finally {
            ThreadContexts.restore(context, previousState);
         }
      } catch (Throwable error) {
         Result.ResultType companion = Result.Companion;
         intercepted.resumeWith(Result.a(ExceptionFormatter.a(error)));
         return;
      }

      if (outcome != CoroutineIntrinsics.getCoroutineSuspended()) {
         intercepted.resumeWith(Result.a(outcome));
      }

   }
}
