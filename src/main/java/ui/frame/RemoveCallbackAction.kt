/*
 * A function object that, when invoked with any throwable or null, removes the stored callback
 * from the wrapped handler.
 */
package ui.frame

/** Action to stop [callback] from running.  */
class RemoveCallbackAction(
    @JvmField val handler: MainHandler, callback: CallbackRunnable
) : (Throwable?) -> Unit {
    @JvmField val callback: Runnable = callback

    override fun invoke(throwable: Throwable?) {
        handler.handler.removeCallbacks(callback)
    }

}
