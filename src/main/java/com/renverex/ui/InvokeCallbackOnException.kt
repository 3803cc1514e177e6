/*
 * Calls onDataLoaded when it is present, so a null argument is skipped.
 */
package com.renverex.ui

fun invokeCallbackOnException(onDataLoaded: (() -> Unit)?) {
            onDataLoaded?.invoke()
}
