/*
 * Invokes the optional onDataLoaded callback; a null callback does nothing.
 */
package com.renverex.ui

fun invokeCallback(onDataLoaded: (() -> Unit)?) {
            onDataLoaded?.invoke()
}
