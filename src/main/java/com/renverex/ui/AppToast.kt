package com.renverex.ui

import android.app.Activity
import android.widget.Toast

/** Short toasts for the wallet messages; with no activity there is nothing to show them on. */
object AppToast {
    fun success(message: String, activity: Activity?) = show(message, activity)
    fun error(message: String, activity: Activity?) = show(message, activity)
    fun warning(message: String, activity: Activity?) = show(message, activity)

    private fun show(message: String, activity: Activity?) {
        if (activity != null) Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
