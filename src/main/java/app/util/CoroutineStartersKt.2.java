package app.util;

public final class CoroutineStartersKt {
   /**
    * Runs block at once on the calling thread, without dispatching, and reports its result to
    * completion.
    */
   public static final <T> void startUndispatched(Function1<? super SuspendableCallback<? super T>, ? extends Object> block, SuspendableCallback<? super T> completion) {
      SuspendableCallback intercepted = CallbackInterceptors.intercept(completion);

      Object outcome;
      try {
         Saveable context = completion.getContext();
         Object previousState = ThreadContexts.update(context, (Object)null);

         try {
            outcome = ((Function1)FunctionArity.check(block, 1)).invoke(intercepted);
         } finally {
            // In finally so the thread's previous context state is put back even when block
            // throws.
            ThreadContexts.restore(context, previousState);
         }
      } catch (Throwable error) {
         Result.ResultType companion = Result.Companion;
         // A throw from block goes to the callback instead of the caller; the return prevents a
         // second resume.
         intercepted.resumeWith(Result.a(ExceptionFormatter.a(error)));
         return;
      }

      // A suspended block resumes the callback itself later, so resuming here would resume it
      // twice.
      if (outcome != CoroutineIntrinsics.getCoroutineSuspended()) {
         intercepted.resumeWith(Result.a(outcome));
      }

   }

   /**
    * Same as startUndispatched, but passes receiver as the block's first argument.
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
