/*
 * An Error with a message and a cause, which catch (Exception) blocks do not intercept.
 */
package coroutines;

public final class CoroutineFailure extends Error {
   public CoroutineFailure(String msg, Throwable cause) {
      super(msg, cause);
   }
}
