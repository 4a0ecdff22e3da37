package coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** Registered through ServiceLoader (META-INF/services): fails on every exception it is given. */
class FailingHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) = throw IllegalStateException("handler failed")
}

/** Registered through ServiceLoader after [FailingHandler]: keeps what it is given. */
class RecordingHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        handled.add(exception)
    }

    companion object {
        val handled = mutableListOf<Throwable>()
    }
}
