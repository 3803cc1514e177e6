/*
 * Signup screen: binds the name, mobile and PIN fields, the signup button and the login link, and
 * gives each click a listener object built with this activity. The session store and fields are
 * public so code outside the class can read them. setLoading and showMessage let that code show
 * progress and short messages.
 */
package com.renverex.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import app.bidding.ActionClickListener
import app.bidding.BaseActivity
import app.prefs.UserSessionStore
import app.ui.clicks.ViewClickHandler
import com.renverex.R

/** Registration with name, mobile and PIN; its "Login" link goes back to LoginActivity. */
class SignupActivity : BaseActivity() {

    lateinit var prefManager: UserSessionStore
    lateinit var etName: EditText
    lateinit var etMobile: EditText
    lateinit var etPin: EditText
    private lateinit var btnSignup: View
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        prefManager = UserSessionStore(this)
        etName = findViewById(R.id.etName)
        etMobile = findViewById(R.id.etMobile)
        etPin = findViewById(R.id.etPin)
        btnSignup = findViewById(R.id.btnSignup)
        progressBar = findViewById(R.id.progressBar)
        btnSignup.setOnClickListener(ViewClickHandler(18, this))
        findViewById<View>(R.id.tvLogin).setOnClickListener(ActionClickListener(14, this))
    }

    /**
     * Shows the spinner and disables the button in one step, so a tap cannot start another signup
     * while one is in progress.
     */
    fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        btnSignup.isEnabled = !loading
    }

    fun showMessage(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
