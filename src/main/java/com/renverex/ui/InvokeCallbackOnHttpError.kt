/*
 * Invokes onDataLoaded if it is non-null, otherwise returns quietly.
 */
package com.renverex.ui

fun invokeCallbackOnHttpError(onDataLoaded: (() -> Unit)?) {
                onDataLoaded?.invoke()
}
