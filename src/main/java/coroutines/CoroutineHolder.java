/*
 * Exposes a CoroutineContext to callers through a single getter.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;

public interface CoroutineHolder {
   CoroutineContext getCoroutineContext();
}
