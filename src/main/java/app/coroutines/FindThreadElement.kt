/*
 * Folded over a context from null, this keeps the first ThreadContextElement met and gives null
 * when there is none.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

object FindThreadElement : Function2<Any?, CoroutineContext.Element, Any?> {
    override fun invoke(found: Any?, element: CoroutineContext.Element): ThreadContextElement<*>? {
        return (found as ThreadContextElement<*>?) ?: (element as? ThreadContextElement<*>)
    }
}
