/*
 * Lets the user toggle any of the 100 two-digit jodis in a five-column grid, type one points value
 * and submit them all. selectedJodis is the shared state: the grid adapter adds and removes
 * entries, updateTotals reads it to show count and cost, and submit checks it, the points and the
 * open time before handing points and total to GroupJodiSubmitCoroutine. The wallet balance is
 * loaded once in onCreate.
 */
package com.renverex.ui

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bidding.ActionClickListener
import app.bidding.BaseActivity
import app.bidding.GroupJodiSubmitCoroutine
import app.bidding.fetchGroupJodiBalance
import app.prefs.UserSessionStore
import app.ui.clicks.ViewClickHandler
import com.renverex.R
import retrofit2.Response
import java.util.Locale

/** Group Jodi: pick jodis 00-99 in a grid and place each at the same points in the Open session. */
class GroupJodiActivity : BaseActivity() {
    lateinit var btnSubmit: Button
    lateinit var tvWalletBalance: TextView
    lateinit var etPoints: EditText
    lateinit var tvTotals: TextView
    lateinit var prefManager: UserSessionStore
    @JvmField var walletBalance: Double = 0.0
    /**
     * Locale.US keeps the digits ASCII on any device locale, and %02d pads 0-9, so entries run 00,
     * 01 ... 99 and each index equals its jodi's value.
     */
    @JvmField val allJodis: List<String> = (0..99).map { String.format(Locale.US, "%02d", it) }
    /**
     * A LinkedHashSet keeps the order in which jodis were picked and cannot hold the same jodi
     * twice.
     */
    @JvmField val selectedJodis: MutableSet<String> = LinkedHashSet()
    @JvmField var jodiGridAdapter: RecyclerView.Adapter<*>? = null
    var gameName: String = ""
    var gameType: Int = 2
    var openTime: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_jodi)
        prefManager = UserSessionStore(this)
        gameName = intent.getStringExtra("game_name") ?: "Market"
        // Missing extras fall back to type 2, the name Market and an empty open time, which
        // isSessionPast treats as still open.
        gameType = intent.getIntExtra("gtype", 2)
        openTime = intent.getStringExtra("open_time") ?: ""

        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        btnSubmit = findViewById(R.id.btnSubmit)
        etPoints = findViewById(R.id.etPoints)
        tvTotals = findViewById(R.id.tvTotals)
        findViewById<TextView>(R.id.tvGameName).text = "$gameName, GROUP JODI".uppercase(Locale.getDefault())
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnSelectAll).setOnClickListener(ViewClickHandler(7, this))
        findViewById<View>(R.id.btnClear).setOnClickListener(ActionClickListener(3, this))
        val grid = findViewById<RecyclerView>(R.id.rvJodis)
        grid.layoutManager = GridLayoutManager(this, 5)
        jodiGridAdapter = JodiGridAdapter()
        grid.adapter = jodiGridAdapter
        btnSubmit.setOnClickListener { submit() }
        etPoints.afterTextChanged { updateTotals() }
        updateTotals()

        loadBalance(prefManager) { fetchGroupJodiBalance(it, this) }
    }

    /** Shows how many jodis are picked and what they cost at the typed points. */
    fun updateTotals() {
        // Blank or non-numeric points count as 0, e.g. 4 jodis with abc typed show Total ₹0, while
        // 4 jodis at 25 show ₹100.
        val points = etPoints.text.toString().trim().toIntOrNull() ?: 0
        tvTotals.text = "Jodis: ${selectedJodis.size}  Total: ₹${selectedJodis.size * points}"
    }

    /**
     * Checks run in the order selection, points, open time, so only the first failing one is shown
     * and nothing is sent.
     */
    private fun submit() {
        val points = etPoints.text.toString().trim().toIntOrNull()
        if (selectedJodis.isEmpty()) {
            showMessage("Please add at least one bid")
            return
        }
        if (points == null || points <= 0) {
            showMessage("Please enter valid points")
            return
        }
        // Jodis go only into the Open session, so once the current time reaches openTime the bid
        // is refused.
        if (isSessionPast(openTime)) {
            showMessage("Open session is closed! Jodi betting requires Open session.")
            return
        }
        // Example: 12 jodis at 5 points make a total of 60.
        val total = points * selectedJodis.size
        sendWithMobile(prefManager, btnSubmit) { GroupJodiSubmitCoroutine(this, it, points, total).run() }
    }

    fun parseBidResponse(response: Response<Any>): Pair<Boolean, String?> = parseBidReply(response)

    fun showMessage(message: String) = toast(message)

    /** One cell per jodi; a tap picks or drops it. */
    inner class JodiGridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Cells are plain TextViews with 24 px top and bottom padding whose layout params fill the
        // grid column.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val cell = TextView(parent.context)
            cell.gravity = Gravity.CENTER
            cell.setPadding(0, 24, 0, 24)
            cell.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(cell) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val jodi = allJodis[position]
            val cell = holder.itemView as TextView
            // Text, colours and click listener are all set on each bind, so a recycled cell does
            // not keep an earlier jodi's look.
            val picked = jodi in selectedJodis
            cell.text = jodi
            cell.setTextColor(if (picked) Color.WHITE else Color.BLACK)
            cell.setBackgroundColor(if (picked) Color.parseColor("#1A237E") else Color.parseColor("#E8EAF6"))
            cell.setOnClickListener {
                // remove returns false when the jodi was not picked, so one tap adds it and the
                // next drops it; notifyItemChanged rebinds only this cell to recolour it.
                if (!selectedJodis.remove(jodi)) selectedJodis.add(jodi)
                notifyItemChanged(position)
                updateTotals()
            }
        }

        override fun getItemCount(): Int = allJodis.size
    }
}
