package com.renverex.ui

private fun invokeCallbackSecond(onDataLoaded: (() -> Unit)?) {
                // Runs onDataLoaded only when one was supplied; null does nothing.
                onDataLoaded?.invoke()
}
