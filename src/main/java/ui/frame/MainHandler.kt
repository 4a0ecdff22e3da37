package ui.frame

import android.os.Handler

/**
 * Holds the handler that frame callbacks are posted on.
 */
class MainHandler(@JvmField val handler: Handler)
