package coroutines;

import kotlin.coroutines.CoroutineContext;

/**
 * Carries the coroutine context of a failure, attached to it as a suppressed exception for
 * diagnostics.
 */
public final class CoroutineContextException extends RuntimeException {
   /**
    * Transient, so serializing the exception skips the context, which need not be serializable.
    */
   public final transient CoroutineContext context;

   public CoroutineContextException(CoroutineContext context) {
      super(String.valueOf(context));
      this.context = context;
   }
}
