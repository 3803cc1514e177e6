/*
 * Folded over a context from a ThreadContextState, this updates each ThreadContextElement in turn
 * and stores it with its returned old value at the next index, so restoring can walk the arrays
 * backwards.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

object UpdateThreadState : Function2<Any?, CoroutineContext.Element, Any?> {
    override fun invoke(state: Any?, element: CoroutineContext.Element): Any {
        val result = state as ThreadContextState
        if (element is ThreadContextElement<*>) {
            element as ThreadContextElement<Any?>
            val value = element.updateThreadContext(result.context)
            val index = result.index
            result.oldValues[index] = value
            result.index = index + 1
            result.elements[index] = element
        }
        return result
    }
}
