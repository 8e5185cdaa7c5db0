/*
 * Routes an uncaught throwable to the ExceptionHandler found in a context, and falls back to
 * UnhandledExceptions.handle when there is none or when using it fails.
 */
package app.util;

public final class CoroutineExceptionsKt {

    public static final void handleUncaughtException(Saveable context, Throwable exception) {
        try {
            // The lookup and the handler both run inside the try, so a failure in either is caught
            // below and reported along with the original exception.
            ExceptionHandler handler = context.get(ExceptionHandler.KEY);
            if (handler != null) {
                handler.handleException(context, exception);
                return;
            }
        } catch (Throwable aggregate) {
            UnhandledExceptions.handle(context, combineExceptions(exception, aggregate));
            return;
        }
        UnhandledExceptions.handle(context, exception);
    }

   public static final Throwable combineExceptions(Throwable original, Throwable handlerError) {
      // If the handler rethrew the same throwable there is nothing new to report, so it is
      // returned unchanged.
      if (original == handlerError) {
         return original;
      } else {
         // Otherwise the handler's failure becomes the cause and the original is kept as a
         // suppressed exception, so neither is lost.
         RuntimeException combined = new RuntimeException("Exception while trying to handle coroutine exception", handlerError);
         Throwables.addSuppressed(combined, original);
         return combined;
      }
   }
}
