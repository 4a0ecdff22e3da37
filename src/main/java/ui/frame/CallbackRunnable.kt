package ui.frame

/**
 * A callback posted on a [MainHandler]; running it runs [action].
 */
class CallbackRunnable(private val action: Runnable) : Runnable {
    /**
     * Handler removal matches this wrapper by identity, not the wrapped action.
     */
    override fun run() = action.run()
}
