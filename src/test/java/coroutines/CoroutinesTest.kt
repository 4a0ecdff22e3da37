/*
 * Checks coroutine exception reporting and two small argument checks. The first test swaps the
 * current thread's uncaught exception handler for one that records, and restores it in finally
 * even if handleException throws.
 */
package coroutines

import kotlinx.coroutines.CoroutineName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoroutinesTest {
    @Test
    fun everyHandlerRunsThenTheUncaughtHandlerGetsTheExceptionWithItsContext() {
        val reported = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val previous = thread.uncaughtExceptionHandler
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> reported.add(e) }
        val failure = RuntimeException("boom")
        try {
            // The failure must reach RecordingHandler. A handler that throws is reported first,
            // with "handler failed" as cause and the failure suppressed in it, and the failure
            // itself is reported last.
            CoroutineExceptions.handleException(CoroutineName("poll"), failure)
        } finally {
            thread.uncaughtExceptionHandler = previous
        }
        assertEquals(listOf(failure), RecordingHandler.handled)
        assertEquals("handler failed", reported[0].cause!!.message)
        assertSame(failure, reported[0].suppressed[0])
        assertSame(failure, reported.last())
        // The context is attached to the failure as a suppressed CoroutineContextException; a
        // single CoroutineName element is itself a whole context.
        val context = failure.suppressed.filterIsInstance<CoroutineContextException>().single().context
        assertEquals(CoroutineName("poll"), context)
    }

    @Test
    fun checksRejectAnElementAndZero() {
        // requireNullElement accepts null and throws ClassCastException for an element;
        // decrementChecked gives 3 - 1 = 2 and throws NullPointerException at 0.
        CoroutineChecks.requireNullElement(null)
        assertThrows(ClassCastException::class.java) { CoroutineChecks.requireNullElement(CoroutineName("x")) }
        assertEquals(2, CoroutineChecks.decrementChecked(3))
        assertThrows(NullPointerException::class.java) { CoroutineChecks.decrementChecked(0) }
    }
}
