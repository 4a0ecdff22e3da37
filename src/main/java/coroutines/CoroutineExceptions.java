/*
 * Last-resort reporting for coroutine exceptions: each handler registered through ServiceLoader is
 * offered the exception in turn. The exception is then passed to the current thread's
 * uncaught-exception handler, with the context attached as a suppressed exception. A failing
 * handler does not stop the loop, because its failure is reported separately and the next handler
 * still runs.
 */
package coroutines;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import kotlin.ExceptionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import kotlinx.coroutines.CoroutineExceptionHandler;

public abstract class CoroutineExceptions {
   // Handlers registered through ServiceLoader.
   public static final List<CoroutineExceptionHandler> handlers;

   public static final void handleException(CoroutineContext context, Throwable exception) {
      Iterator<CoroutineExceptionHandler> iterator = handlers.iterator();

      while(iterator.hasNext()) {
         CoroutineExceptionHandler handler = iterator.next();

         try {
            handler.handleException(context, exception);
         } catch (Throwable handlerFailure) {
            Thread currentThread = Thread.currentThread();
            Thread.UncaughtExceptionHandler uncaughtHandler = currentThread.getUncaughtExceptionHandler();
            Throwable reported;
            // If the handler rethrew the same exception, it is reported as it is; otherwise a
            // wrapper carries the handler's failure as its cause and the original exception as
            // suppressed.
            if (exception == handlerFailure) {
               reported = exception;
            } else {
               reported = new RuntimeException("Exception while trying to handle coroutine exception", handlerFailure);
               ExceptionsKt.addSuppressed(reported, exception);
            }

            uncaughtHandler.uncaughtException(currentThread, reported);
         }
      }

      Thread thread = Thread.currentThread();

      // Attaching the context is best effort, so a failure here must not stop the report below.
      try {
         ExceptionsKt.addSuppressed(exception, new CoroutineContextException(context));
      } catch (Throwable suppressFailure) {
      }

      thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
   }

   static {
      Sequence<CoroutineExceptionHandler> handlerSequence = SequencesKt.asSequence(ServiceLoader.load(CoroutineExceptionHandler.class, CoroutineExceptionHandler.class.getClassLoader()).iterator());
      handlers = SequencesKt.toList(handlerSequence);
   }
}
