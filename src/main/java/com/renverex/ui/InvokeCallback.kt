package com.renverex.ui

private fun invokeCallback(onDataLoaded: (() -> Unit)?) {
            // A null callback is ignored, so callers may pass none.
            onDataLoaded?.invoke()
}
