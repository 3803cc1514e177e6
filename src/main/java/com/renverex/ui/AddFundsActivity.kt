package com.renverex.ui

import androidx.lifecycle.lifecycleScope
import app.bidding.ChipClickListener
import app.bidding.DeleteBidListener
import app.bidding.PaymentCardClickListener
import app.bidding.addFundsUpiResponseCoroutine
import app.bidding.fetchContactJob
import app.bidding.fetchRandomNamesCoroutine
import app.bidding.fetchSettingsCoroutine
import app.bidding.fetchUpiIdCoroutine
import app.prefs.SettingsManager
import app.prefs.UserSessionStore
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.renverex.R
import com.renverex.network.RetrofitClient
import java.util.Calendar
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddFundsActivity : BasePageActivity() {

    override val titleText: String get() = getString(R.string.addfunds_page_title)
    override val subtitle: String = ""
    override val checkedNavId: Int = R.id.nav_funds
    override val bottomItemId: Int = R.id.bottom_wallet


    private var amountInput: EditText? = null
    private var quickAmountsGrid: GridLayout? = null
    private val quickAmounts = listOf(50, 100, 200, 300, 500, 1000, 2000, 5000)
    lateinit var prefManager: UserSessionStore
    lateinit var settingsManager: SettingsManager
    var selectedUpiApp: String? = null
    var pendingTxnRef: String? = null
    var payeeUpiId: String = ""

    val APP_NAME = "Demo Play"

    fun openWhatsAppSupport() {
        if (phoneNumber.isBlank()) {
            showToast("WhatsApp support not available")
            return
        }

        try {
            val userName   = prefManager.getUserName() ?: "User"
            val userMobile = prefManager.getUserMobile() ?: ""

            val message =
                """
Hi, I need help with deposit.

Name: $userName
Mobile: $userMobile

I am having problem with deposit.
            """.trimIndent()

            val cleanPhone = phoneNumber.replace("[^0-9]".toRegex(), "")
            val encodedMsg = Uri.encode(message)

            val url = "https://wa.me/$cleanPhone?text=$encodedMsg"

            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            showToast("Could not open WhatsApp")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefManager = UserSessionStore(this)
        settingsManager = SettingsManager(this)
        lifecycleScope.launch{
        fetchSettingsCoroutine(this@AddFundsActivity)}
        lifecycleScope.launch(Dispatchers.IO) { fetchUpiIdCoroutine(this@AddFundsActivity) }
        lifecycleScope.launch(Dispatchers.IO) { fetchContactJob(this@AddFundsActivity) }

        val container = contentContainer

        if (container != null) {
            container.removeAllViews()

            val layoutInflater = LayoutInflater.from(this)

            val rootView = layoutInflater.inflate(
                R.layout.activity_add_funds,
                container,
                false
            )

            container.addView(rootView)

            val inputAmount = rootView
                .findViewById<EditText>(R.id.etAmount)

            val quickGrid = rootView
                .findViewById<GridLayout>(R.id.gridQuickAmounts)

            amountInput = inputAmount
            quickAmountsGrid = quickGrid

            val submitButton = rootView
                .findViewById<Button>(R.id.btnSubmitAddFunds)

            val phonepeCard = rootView
                .findViewById<MaterialCardView>(R.id.upiPhonePe)

            val paytmCard = rootView
                .findViewById<MaterialCardView>(R.id.upiPaytm)

            val gpayCard = rootView
                .findViewById<MaterialCardView>(R.id.upiGpay)

            val whatsappButton = rootView
                .findViewById<LinearLayout>(R.id.btnWalletWhatsapp)

            whatsappButton.setOnClickListener {

                openWhatsAppSupport()
            }

            notificationsContainer = rootView
                .findViewById(R.id.notificationsContainer)

            tvLiveCount = rootView
                .findViewById(R.id.tvLiveCount)

            liveDot = rootView
                .findViewById(R.id.liveDot)

            val pulseAnimation = AnimationUtils.loadAnimation(
                this,
                R.anim.pulse_live_dot
            )

            liveDot.startAnimation(pulseAnimation)

            updateLiveCount()

            lifecycleScope.launch(Dispatchers.IO) { fetchRandomNamesCoroutine(this@AddFundsActivity) }

            updateUserInfo()
            refreshAddFundsBalanceCard()

            renderQuickAmounts()

            val cards = listOf(
                phonepeCard to "phonepe",
                paytmCard to "paytm",
                gpayCard to "gpay"
            )

            cards.forEach { (card, appKey) ->

                card.setOnClickListener(
                    PaymentCardClickListener(
                        this@AddFundsActivity,
                        appKey,
                        cards,
                        card
                    )
                )
            }

            submitButton.setOnClickListener(
                DeleteBidListener(
                    inputAmount,
                    0,
                    this
                )
            )
        }

        bottomNavigation.setSelectedItemId(R.id.bottom_wallet)
    }

    var phoneNumber: String = ""

    var pendingAmount: String = ""

    private lateinit var notificationsContainer: LinearLayout
    private lateinit var tvLiveCount: TextView
    private lateinit var liveDot: View
    private val mainHandler = Handler(Looper.getMainLooper())

    private var refreshCycle = 0

    private val amountRanges = listOf(
        100..500,
        500..1000,
        1000..2500,
        2500..5000,
        5000..10000,
        10000..25000,
        500..3000,
        200..800
    )

    private val notificationMessages = listOf(
        "Deposited via UPI",
        "Added to wallet",
        "Fund added successfully",
        "Deposit credited",
        "UPI deposit done",
        "Instant deposit",
        "Wallet topped up",
        "Funds received",
        "Payment successful"
    )

    private val notificationTimes = listOf(
        "just now",
        "1 min ago",
        "2 min ago",
        "3 min ago",
        "5 min ago",
        "just now",
        "just now",
        "1 min ago",
        "2 min ago"
    )

    val notificationItems = ArrayList<String>()

    private var notificationRunnable: Runnable? = null

    fun updateLiveCount() {

        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

        val baseCount = when {
            hour < 10 -> Random.nextInt(2100, 3400)
            hour < 14 -> Random.nextInt(4500, 7200)
            hour < 18 -> Random.nextInt(5800, 9400)
            hour < 22 -> Random.nextInt(8200, 12600)
            else -> Random.nextInt(3200, 5800)
        }

        val count = baseCount + Random.nextInt(-200, 200)
        val formatted = String.format("%,d", count)
        tvLiveCount.text = "$formatted people depositing right now"

        mainHandler.postDelayed({
            updateLiveCount()
        }, Random.nextLong(8000, 14000))
    }



    fun addFakeNotifications() {

        if (isFinishing || isDestroyed) return

        refreshCycle++

        val count = when {
            refreshCycle % 5 == 0 -> 2
            refreshCycle % 3 == 0 -> 4
            else -> 3
        }
        val usedNames = mutableSetOf<String>()

        for (i in 0 until count) {

            var name = notificationItems.random(Random)

            while (usedNames.contains(name) && usedNames.size < notificationItems.size) {
                name = notificationItems.random(Random)
            }

            usedNames.add(name)

            val range = amountRanges.random(Random)

            var amount = Random.nextInt(range.first, range.last + 1)

            val isRound = Random.nextInt(10) < 6

            if (isRound) {

                // Round to the nearest 50 (or 100 above 2000)
                val round = if (amount > 2000) 100 else 50

                val up = amount + round / 2

                amount = (up / round) * round
            }

            val message = notificationMessages.random(Random)

            val time = notificationTimes.random(Random)

            val view = LayoutInflater.from(this)
                .inflate(R.layout.item_fake_deposit_notif, notificationsContainer, false)

            view.findViewById<TextView>(R.id.tvNotifName).text = name
            view.findViewById<TextView>(R.id.tvNotifMessage).text = message
            view.findViewById<TextView>(R.id.tvNotifAmount).text =
                "+₹${String.format("%,d", amount)}"
            view.findViewById<TextView>(R.id.tvNotifTime).text = time

            view.alpha = 0f
            view.translationY = (12 * resources.displayMetrics.density).toInt().toFloat()

            notificationsContainer.addView(view)

            val delay = (i * Random.nextInt(120, 200)).toLong()

            view.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(delay)
                .setDuration(350)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }

        val nextDelay = Random.nextLong(3500, 7000)

        notificationRunnable = Runnable {
            dismissNotifications()
        }

        mainHandler.postDelayed(notificationRunnable!!, nextDelay)
    }

    fun updateUserInfo() {
        val nameOrEmpty = prefManager.getUserName()?.takeIf { it.isNotBlank() } ?: "User"
        val mobileOrEmpty = prefManager.getUserMobile()?.takeIf { it.isNotBlank() } ?: "-"

        contentContainer?.findViewById<TextView>(R.id.tvUserNameLine)?.text =
            getString(R.string.addfunds_user_name, nameOrEmpty.uppercase(Locale.ROOT))
        contentContainer?.findViewById<TextView>(R.id.tvUserIdLine)?.text =
            getString(R.string.addfunds_user_id, mobileOrEmpty)
    }

    fun refreshAddFundsBalanceCard() {
        val mobile = prefManager.getUserMobile()
        if (mobile == null) {
            return
        } else {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val response = RetrofitClient.apiService
                        .getWalletBalance(mapOf("mobile" to mobile))

                    withContext(Dispatchers.Main) {
                        if (response.isSuccessful &&
                            response.body()?.success == true
                        ) {
                            val balance = response.body()
                                ?.data
                                ?.balance
                                ?.trim()
                                .orEmpty()

                            val formatted = try {
                                val value = balance.toDouble()
                                String.format(Locale.US, "₹%,.0f", value)
                            } catch (e: Exception) {
                                if (balance.startsWith("₹")) balance else "₹$balance"
                            }

                            contentContainer
                                ?.findViewById<TextView>(R.id.tvAvailableBalance)
                                ?.text = formatted
                        }
                    }
                } catch (_: Exception) {
                    // Keep the current balance text if refresh fails.
                }
            }
        }
    }

    fun dismissNotifications() {
        if (isFinishing || isDestroyed) return
        if (notificationItems.isEmpty()) return
        val childCount = notificationsContainer.childCount

        if (childCount <= 0) {
            addFakeNotifications()
            return
        }
        for (i in 0 until childCount) {
            val child = notificationsContainer.getChildAt(i)
            child
                ?.animate()
                ?.alpha(0f)
                ?.translationY(-(10 * resources.displayMetrics.density).toInt().toFloat())
                ?.setDuration(250)
                ?.start()
        }
        mainHandler.postDelayed({
            notificationsContainer.removeAllViews()
            addFakeNotifications()
        }, 300)
    }

    fun renderQuickAmounts() {

        val minAmount = settingsManager.getMinDeposit()
        val maxAmount = settingsManager.getMaxDeposit()

        val formattedMin = String.format("%,d", minAmount)
        val formattedMax = String.format("%,d", maxAmount)

        contentContainer?.findViewById<TextView>(R.id.tvMinDeposit)?.text =
            "₹$formattedMin"
        contentContainer?.findViewById<TextView>(R.id.tvMaxDeposit)?.text =
            "₹$formattedMax"
        contentContainer?.findViewById<TextView>(R.id.tvDepositLimits)?.text =
            getString(R.string.addfunds_limits_format, formattedMin, formattedMax)

        val todTextColor = getColor(R.color.primary)

        val container = quickAmountsGrid ?: return
        val input = amountInput ?: return

        val min = settingsManager.getMinDeposit()
        val max = settingsManager.getMaxDeposit()

        val amounts = quickAmounts
            .filter { it in min..max }
            .ifEmpty { listOf(min).filter { it in 1..max } }

        container.removeAllViews()
        val chipButtons = mutableListOf<Button>()

        amounts.forEachIndexed { index, amount ->
            val amountText = amount.toString()
            val chip = Button(this).apply {
                text = "₹$amountText"
                setTextColor(todTextColor)
                textSize = 14f
                isAllCaps = false
                setPadding(4, 0, 4, 0)
                minHeight = 0
                minimumHeight = 0
                setBackgroundResource(R.drawable.add_funds_quick_chip_bg)
                setTypeface(null, android.graphics.Typeface.BOLD)
            }
            val params = GridLayout.LayoutParams().apply {
                rowSpec = GridLayout.spec(index / 3)
                columnSpec = GridLayout.spec(index % 3, 1f)
                width = 0
                height = (44 * resources.displayMetrics.density).toInt()
                setMargins(5, 5, 5, 5)
            }
            container.addView(chip, params)
            chipButtons.add(chip)

            chip.setOnClickListener(ChipClickListener(
                input, amountText, chipButtons, chip,
                todTextColor))
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode != 1001) return

        val responseRaw = data?.getStringExtra("response") ?: data?.dataString ?: ""
        val responseMap: Map<String, String> = if (responseRaw.isBlank()) emptyMap() else buildMap {
            responseRaw.split("&").forEach { part ->
                val pieces = part.split("=")
                if (pieces.size >= 2) {
                    val key = pieces[0].lowercase(Locale.ROOT)
                    val value = pieces.drop(1).joinToString("=")
                    put(key, Uri.decode(value))
                }
            }
        }

        val status = responseMap["status"]?.lowercase(Locale.ROOT).orEmpty()
        val txnId = responseMap["txnid"] ?: responseMap["txn_id"].orEmpty()
        val responseCode = responseMap["responsecode"] ?: responseMap["response_code"].orEmpty()

        val isSuccess = status.contains("success")
        val isManualPendingCode = responseCode.equals("u69", ignoreCase = true)
        val isCancelled = status.contains("cancel") ||
                (status.contains("failure") && !isManualPendingCode) ||
                status.isBlank()

        val backendStatus = when {
            isSuccess -> "success"
            isManualPendingCode || !isCancelled -> "pending"
            else -> "cancelled"
        }

        lifecycleScope.launch { addFundsUpiResponseCoroutine(this@AddFundsActivity,backendStatus,txnId) }
    }

    fun findPaymentAppPackage(
        baseIntent: Intent,
        targetName: String
    ): String? {

        val packageManager = packageManager

        val resolvedApps = packageManager.queryIntentActivities(
            baseIntent,
            0
        )

        if (resolvedApps.isEmpty()) return null

        val packages = resolvedApps.map {
            it.activityInfo.packageName
        }

        val packageSet = packages
            .map { it.lowercase(Locale.ROOT) }

        val normalizedTarget =
            targetName.lowercase(Locale.ROOT)

        val candidates = when (normalizedTarget) {

            "phonepe" -> listOf(
                "com.phonepe.app",
                "com.phonepe.app.business",
                "com.phonepe.app.consumer"
            )

            "paytm" -> listOf(
                "net.one97.paytm",
                "com.paytm.app"
            )

            "gpay",
            "google pay",
            "googlepay" -> listOf(
                "com.google.android.apps.nbu.paisa.user"
            )

            else -> emptyList()
        }

        val exactMatch = candidates.firstOrNull {
            packageSet.contains(
                it.lowercase(Locale.ROOT)
            )
        }

        if (exactMatch != null) {
            return exactMatch
        }

        val keyword = when (normalizedTarget) {

            "phonepe" -> "phonepe"

            "paytm" -> "paytm"

            "gpay",
            "google pay",
            "googlepay" -> "gpay"

            else -> ""
        }

        if (!keyword.isNotBlank()) {
            return null
        }

        return resolvedApps
            .firstOrNull { app ->

                val packageName =
                    app.activityInfo.packageName

                val appLabel =
                    app.loadLabel(packageManager)
                        ?.toString()
                        .orEmpty()

                packageName.contains(
                    keyword,
                    ignoreCase = true
                ) ||
                        appLabel.contains(
                            keyword,
                            ignoreCase = true
                        )
            }
            ?.activityInfo
            ?.packageName
    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
    }
    override fun onResume() {
        super.onResume()
        updateUserInfo()
        refreshAddFundsBalanceCard()
    }

}
