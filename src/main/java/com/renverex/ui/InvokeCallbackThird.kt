package com.renverex.ui

fun invokeCallbackThird(onDataLoaded: (() -> Unit)?) {
            // Invokes the optional callback; passing null makes this a no-op.
            onDataLoaded?.invoke()
}
