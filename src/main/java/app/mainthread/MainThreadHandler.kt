/*
 * Builds a coroutine dispatcher on the main looper from a Handler whose messages are asynchronous
 * where the platform allows. MainThreadDispatcher is null if building it throws.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainThreadHandler {
    @Volatile
    private var choreographer: Choreographer? = null

    val MainThreadDispatcher = runCatching {
        createMainHandler(Looper.getMainLooper()).asCoroutineDispatcher()
    }.getOrNull()

    // Prefers an async handler; falls back to a plain one when the hidden constructor is missing
    fun createMainHandler(mainLooper: Looper): Handler {
        // From API 28 the static Handler.createAsync is reached by reflection, and a failure here
        // is not caught. Below 28 the three-argument constructor is tried, with true asking for
        // async messages.
        if (Build.VERSION.SDK_INT >= 28) {
            val method: Method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            return method.invoke(null, mainLooper) as Handler
        } else {
            try {
                val ctor: Constructor<Handler> = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                )
                return ctor.newInstance(mainLooper, null, true) as Handler
            } catch (_: NoSuchMethodException) {
                return Handler(mainLooper)
            }
        }
    }
}
