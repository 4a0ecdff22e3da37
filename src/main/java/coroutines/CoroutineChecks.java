/*
 * Two static guards: a non-null context element throws ClassCastException, and decrementing zero
 * throws instead of returning -1.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;

public abstract class CoroutineChecks {
   public static final void requireNullElement(CoroutineContext.Element element) {
      if (element != null) {
         throw new ClassCastException();
      }
   }

   public static final int decrementChecked(int value) {
      if (value == 0) {
         // Throwing null raises a NullPointerException.
         throw null;
      } else {
         return value - 1;
      }
   }
}
