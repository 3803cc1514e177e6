package com.renverex.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.bidding.ActionClickListener
import app.bidding.BaseActivity
import app.bidding.FetchSupportContactCoroutine
import app.prefs.UserSessionStore
import app.ui.clicks.ViewClickHandler
import com.renverex.R
import kotlinx.coroutines.launch

/**
 * Login by mobile number: the main button first checks the number, then logs in with the password
 * (registered number) or signs up in place with name and PIN (new number).
 */
class LoginActivity : BaseActivity() {

    /** What the main button does next (ViewClickHandler case 12 switches on the ordinal). */
    enum class Mode { CHECK, LOGIN, SIGNUP }

    @JvmField var mode = Mode.CHECK
    /** The support WhatsApp number from get_contact.php, used by forgot password. */
    @JvmField var supportWhatsapp = ""

    lateinit var prefManager: UserSessionStore
    lateinit var etMobile: EditText
    lateinit var etPassword: EditText
    lateinit var etName: EditText
    lateinit var etPin: EditText
    lateinit var passwordSection: View
    lateinit var signupSection: View
    lateinit var btnAction: TextView
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        prefManager = UserSessionStore(this)
        etMobile = findViewById(R.id.etMobile)
        etPassword = findViewById(R.id.etPassword)
        etName = findViewById(R.id.etName)
        etPin = findViewById(R.id.etPin)
        passwordSection = findViewById(R.id.passwordSection)
        signupSection = findViewById(R.id.signupSection)
        btnAction = findViewById(R.id.btnAction)
        progressBar = findViewById(R.id.progressBar)
        btnAction.setOnClickListener(ViewClickHandler(12, this))
        findViewById<View>(R.id.tvForgotPassword).setOnClickListener(ActionClickListener(7, this))
        lifecycleScope.launch { FetchSupportContactCoroutine(this@LoginActivity).fetch() }
    }

    /** Shows its own message when the number is empty or not 10 characters. */
    fun isValidMobile(mobile: String): Boolean {
        when {
            mobile.isEmpty() -> showMessage("Please enter your mobile number")
            mobile.length != 10 -> showMessage("Please enter a valid 10-digit mobile number")
            else -> return true
        }
        etMobile.requestFocus()
        return false
    }

    fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        btnAction.isEnabled = !loading
    }

    fun showMessage(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
