package com.renverex.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bidding.MarketTimeUtils
import com.renverex.R
import retrofit2.Response
import java.time.LocalTime

// Pieces shared by the panna screens (Panna, Single/Double Pana Bulk, Motor, Group Pana).

/** (success, message) of a bid reply, read as SPDPTPActivity.parseResponse does. */
internal fun parseBidReply(response: Response<*>): Pair<Boolean, String?> {
    if (!response.isSuccessful) return Pair(false, "Failed: " + response.message())
    val map = response.body() as? Map<*, *>
    return Pair(map?.get("success") as? Boolean ?: true, map?.get("message") as? String)
}

/** A session is open until its time; an empty or unreadable time leaves it open. */
internal fun isBeforeTime(time: String): Boolean {
    val limit = MarketTimeUtils.parseTime(time)
    return limit == null || LocalTime.now().isBefore(limit)
}

/** Every pana of the given SPDPTPActivity tables, in order. */
internal fun panasOf(vararg tables: Map<Int, List<String>>): List<String> =
    tables.flatMap { it.values.flatten() }.sorted()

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
