/*
 * Shows a notice announcement fetched from the server inside the page frame that BasePageActivity
 * provides. onCreate inflates the layout into contentContainer, binds the views, then loads the
 * notice, and onRefreshRequested loads it again. Each load shows only the spinner, makes the
 * request on the IO dispatcher, then switches to the main thread to show either the notice
 * rendered from HTML or the empty view.
 */
package com.renverex.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.renverex.R
import com.renverex.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NoticeBoardActivity : BasePageActivity() {

    private lateinit var tvNoticeContent: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyView: LinearLayout
    private lateinit var noticeCard: View

    override val titleText: String = "Notice Board"
    override val subtitle: String = "Important announcements"
    override val checkedNavId: Int = R.id.nav_notice
    override val bottomItemId: Int = R.id.bottom_home

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removing existing children first means this page's layout is the only content in the
        // container.
        contentContainer?.let { container ->
            container.removeAllViews()
            val v = LayoutInflater.from(this).inflate(R.layout.activity_notice_board, container, false)
            container.addView(v)
            initViews(v)
        }

        // Runs after initViews, because fetchNoticeBoard reads the lateinit view fields.
        fetchNoticeBoard()
    }

    private fun initViews(root: View) {
        tvNoticeContent = root.findViewById(R.id.tvNoticeContent)
        progressBar = root.findViewById(R.id.progressBar)
        emptyView = root.findViewById(R.id.emptyView)
        noticeCard = root.findViewById(R.id.noticeCard)
    }

    override fun onRefreshRequested() {
        super.onRefreshRequested()
        fetchNoticeBoard()
    }

    private fun fetchNoticeBoard() {
        // Hiding the card and the empty view first keeps a stale result from showing while the new
        // request is in flight.
        progressBar.visibility = View.VISIBLE
        noticeCard.visibility = View.GONE
        emptyView.visibility = View.GONE

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getContact(emptyMap())
                // The views may only be changed on the main thread.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    // Both the HTTP status and the body's success flag must pass, so a null body
                    // goes to the empty view.
                    if (response.isSuccessful && response.body()?.success == true) {
                        val data = response.body()?.data
                        // A missing data or noticeBoard value becomes "", and a whitespace-only
                        // notice such as "  " also counts as blank.
                        val notice = data?.noticeBoard ?: ""
                        if (notice.isNotBlank()) {
                            // The flagged fromHtml overload needs API 24, so older devices use the
                            // deprecated one-argument form.
                            tvNoticeContent.text = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                android.text.Html.fromHtml(notice, android.text.Html.FROM_HTML_MODE_LEGACY)
                            } else {
                                @Suppress("DEPRECATION")
                                android.text.Html.fromHtml(notice)
                            }
                            tvNoticeContent.visibility = View.VISIBLE
                            noticeCard.visibility = View.VISIBLE
                            emptyView.visibility = View.GONE
                        } else {
                            noticeCard.visibility = View.GONE
                            emptyView.visibility = View.VISIBLE
                        }
                    } else {
                        emptyView.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                    showToast("Failed to load notice board")
                }
            }
        }
    }
}
