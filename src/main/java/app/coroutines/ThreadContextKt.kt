/*
 * Applies and undoes the thread-local effects of a context's ThreadContextElements around a
 * coroutine's run. The token returned by updateThreadContext must be passed back to
 * restoreThreadContext with the same context. The token is NO_THREAD_ELEMENTS when there are none,
 * the single element's old value when there is one, or a ThreadContextState pairing each element
 * with its old value when there are several.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

val NO_THREAD_ELEMENTS = Any()

val countThreadElements = CountThreadElements

val findElement = FindThreadElement

val updateState = UpdateThreadState

fun restoreThreadContext(context: CoroutineContext, oldState: Any) {
    if (oldState === NO_THREAD_ELEMENTS) {
        return
    }

    if (oldState is ThreadContextState) {
        val elements = oldState.elements
        // Restores in reverse of update order, so the last element updated is undone first.
        for (i in elements.indices.reversed()) {
            val element = elements[i]!!
            element.restoreThreadContext(context, oldState.oldValues[i])
        }
    } else {
        val element = context.fold(null, findElement) as ThreadContextElement<Any?>
        element.restoreThreadContext(context, oldState)
    }
}

fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    var state = oldState
    if (state == null) {
        state = context.fold(0, countThreadElements)!!
    }
    return when {
        state == 0 -> NO_THREAD_ELEMENTS
        state is Int -> context.fold(ThreadContextState(context, state), updateState)
        else -> (state as ThreadContextElement<Any?>).updateThreadContext(context)
    }
}

/** The old values of several thread elements, stored at their elements' indices. */
class ThreadContextState(val context: CoroutineContext, n: Int) {
    val oldValues = arrayOfNulls<Any?>(n)
    val elements = arrayOfNulls<ThreadContextElement<Any?>>(n)
    var index = 0
}
