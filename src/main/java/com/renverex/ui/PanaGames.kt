package com.renverex.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bidding.ActionClickListener
import app.bidding.BaseActivity
import app.bidding.applyActivityTheme
import app.prefs.UserSessionStore
import com.renverex.R
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

// Helpers shared by the panna screens (Panna, Single/Double Pana Bulk, Motor, Group Pana).

/** (success, message) of a bid reply, read as SPDPTPActivity.parseResponse does. */
internal fun parseBidReply(response: Response<*>): Pair<Boolean, String?> {
    if (!response.isSuccessful) return Pair(false, "Failed: " + response.message())
    val map = response.body() as? Map<*, *>
    return Pair(map?.get("success") as? Boolean ?: true, map?.get("message") as? String)
}

/** A session is open until its time; an empty or unreadable time leaves it open. */
internal fun isBeforeTime(time: String): Boolean = !isSessionPast(time)

/** Every pana of the given SPDPTPActivity tables, in order. */
internal fun panasOf(vararg tables: Map<Int, List<String>>): List<String> =
    tables.flatMap { it.values.flatten() }.sorted()

internal fun AppCompatActivity.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/** Shows "MARKET, GAME" in tvGameName; the game_type extra names the game, else [defaultName]. */
internal fun AppCompatActivity.showGameTitle(gameName: String, defaultName: String) {
    findViewById<TextView>(R.id.tvGameName).text =
        (gameName + ", " + (intent.getStringExtra("game_type") ?: defaultName)).uppercase(Locale.getDefault())
}

/** Runs [fetch] on IO with the stored mobile, if there is one. */
internal fun AppCompatActivity.loadBalance(prefManager: UserSessionStore, fetch: suspend (String) -> Unit) {
    val mobile = prefManager.getUserMobile()?.trim()
    if (mobile != null) {
        lifecycleScope.launch(Dispatchers.IO) { fetch(mobile) }
    }
}

/** "n Panas x ₹points = ₹total" for the points typed; returns the total. */
internal fun TextView.showPanaTotal(count: Int, etPoints: EditText): Int {
    val points = etPoints.text.toString().trim().toIntOrNull() ?: 0
    text = "$count Panas x ₹$points = ₹${count * points}"
    return count * points
}

/** The checks before a submit of picked panas at one points value; false after a message. */
internal fun AppCompatActivity.panaBidsReady(count: Int, points: Int?, session: String, time: String, mobile: String?): Boolean {
    toast(when {
        count == 0 -> "Please select at least one Pana"
        points == null || points <= 0 -> "Please enter valid points"
        !isBeforeTime(time) -> "$session session is closed! Closed at $time"
        mobile.isNullOrEmpty() -> "Missing user mobile, please re-login"
        else -> return true
    })
    return false
}

/** True if [session] ("Open" or "Close") still takes bids, else false after a message. */
internal fun AppCompatActivity.sessionTakesBids(session: String, openOk: () -> Boolean, closeOk: () -> Boolean,
                                                 openTime: String, closeTime: String): Boolean {
    val isOpen = session == "Open"
    if (if (isOpen) openOk() else closeOk()) return true
    toast("$session session is closed! Closed at ${if (isOpen) openTime else closeTime}")
    return false
}

/** Submits a list of added bids (Panna, Motor): checks it, then runs [send] with the mobile on IO. */
internal fun <T> AppCompatActivity.submitBidList(bids: List<T>, isOpen: (T) -> Boolean, prefManager: UserSessionStore,
                                                 btnSubmit: Button, send: suspend (String) -> Unit) {
    if (bids.isEmpty()) {
        toast("Please add at least one bid")
        return
    }
    if (!bids.all(isOpen)) return
    sendWithMobile(prefManager, btnSubmit, send)
}

/** After a screen's own checks: runs [send] on IO with the stored mobile, the button showing it is busy. */
internal fun AppCompatActivity.sendWithMobile(prefManager: UserSessionStore, btnSubmit: Button, send: suspend (String) -> Unit) {
    val mobile = prefManager.getUserMobile()?.trim()
    if (mobile.isNullOrEmpty()) {
        toast("Missing user mobile, please re-login")
        return
    }
    btnSubmit.isEnabled = false
    btnSubmit.text = "Submitting..."
    lifecycleScope.launch(Dispatchers.IO) { send(mobile) }
}

/**
 * Single and Double Pana Bulk: pick any number of panas of one kind ([panas]), one points value
 * for each. Each screen keeps the session and the picked panas under its own names as well.
 */
abstract class PanaBulkActivity(defaultType: Int, private val defaultName: String, private val panas: Map<Int, List<String>>,
                                private val sessionMenu: Int) : BaseActivity() {
    @JvmField var gameType = defaultType
    @JvmField var gameName = ""
    @JvmField var openTime = ""
    @JvmField var closeTime = ""
    @JvmField var locked = false
    @JvmField var openAvailable = true
    @JvmField var closeAvailable = true
    @JvmField var walletBalance = 0.0
    @JvmField val picked = LinkedHashSet<String>()
    lateinit var prefManager: UserSessionStore
    lateinit var tvWalletBalance: TextView
    lateinit var tvSessionPill: TextView
    lateinit var tvTotalPreview: TextView
    lateinit var etPoints: EditText
    lateinit var btnSubmit: Button

    /** "Open" or "Close". */
    abstract var bulkSession: String
    abstract suspend fun fetchWalletBalance(mobile: String)
    abstract suspend fun placeBids(mobile: String, points: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pana_bulk)
        prefManager = UserSessionStore(this)
        gameName = intent.getStringExtra("game_name") ?: "Market"
        gameType = intent.getIntExtra("gtype", gameType)
        openTime = intent.getStringExtra("open_time") ?: ""
        closeTime = intent.getStringExtra("close_time") ?: ""
        val forceOpen = intent.getBooleanExtra("force_open_session_only", false)
        openAvailable = !(intent.getBooleanExtra("close_session_only", false) && !forceOpen) && isBeforeTime(openTime)
        closeAvailable = isBeforeTime(closeTime)
        bulkSession = if (openAvailable || !closeAvailable || forceOpen) "Open" else "Close"
        locked = forceOpen

        showGameTitle(gameName, defaultName)
        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        tvSessionPill = findViewById(R.id.tvSessionPill)
        tvTotalPreview = findViewById(R.id.tvTotalPreview)
        etPoints = findViewById(R.id.etPoints)
        btnSubmit = findViewById(R.id.btnSubmit)
        applyActivityTheme(this)
        findViewById<RecyclerView>(R.id.rvPanas).apply {
            layoutManager = GridLayoutManager(this@PanaBulkActivity, 5)
            adapter = PanaToggleAdapter(panasOf(panas), picked) { updateSummary() }
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        tvSessionPill.setOnClickListener(ActionClickListener(sessionMenu, this))
        etPoints.afterTextChanged { updateSummary() }
        btnSubmit.setOnClickListener { submit() }
        updateSessionPill()
        updateSummary()
        loadBalance(prefManager) { fetchWalletBalance(it) }
    }

    fun updateSessionPill() {
        tvSessionPill.text = bulkSession.uppercase(Locale.ROOT)
    }

    private fun updateSummary() {
        tvTotalPreview.showPanaTotal(picked.size, etPoints)
    }

    private fun submit() {
        val points = etPoints.text.toString().trim().toIntOrNull()
        val time = if (bulkSession == "Open") openTime else closeTime
        val mobile = prefManager.getUserMobile()?.trim()
        if (panaBidsReady(picked.size, points, bulkSession, time, mobile)) {
            btnSubmit.isEnabled = false
            btnSubmit.text = "Submitting..."
            lifecycleScope.launch(Dispatchers.IO) { placeBids(mobile!!, points!!) }
        }
    }
}

/** Runs [action] with the new text after each change. */
internal fun EditText.afterTextChanged(action: (String) -> Unit) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) = action(s.toString())
})

/** A grid of panas; a tap selects or unselects one. */
class PanaToggleAdapter(var panas: List<String>, private val selected: MutableSet<String>, private val onChange: () -> Unit) :
    RecyclerView.Adapter<PanaToggleAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val tvPana: TextView = view.findViewById(R.id.tvPana)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_pana_toggle, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val pana = panas[position]
        holder.tvPana.text = pana
        holder.tvPana.isSelected = pana in selected
        holder.itemView.setOnClickListener {
            if (!selected.remove(pana)) selected.add(pana)
            notifyItemChanged(holder.adapterPosition)
            onChange()
        }
    }

    override fun getItemCount() = panas.size
}

/** A list of added bids, one line each. */
class BidRowsAdapter<T>(private val rows: List<T>, private val text: (T) -> String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = text(rows[position])
    }

    override fun getItemCount() = rows.size
}
