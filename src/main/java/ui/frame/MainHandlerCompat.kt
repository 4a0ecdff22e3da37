package ui.frame

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.InvocationTargetException

object MainHandlerCompat {
    @Volatile
    private var choreographer: Choreographer? = null

    @JvmStatic
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun createMainHandler(looper: Looper): Handler {
        // Reflection reaches Handler.createAsync, giving a handler whose messages are not held
        // back by sync barriers.
        return Handler::class.java
            .getDeclaredMethod("createAsync", Looper::class.java)
            .invoke(null, looper) as Handler
    }

    init {
        // The main-thread handler is created eagerly; any failure is swallowed and the result is not kept.
        val mainHandler: MainHandler? = try {
            MainHandler(createMainHandler(Looper.getMainLooper()))
        } catch (t: Throwable) {
            null
        }
    }
}
