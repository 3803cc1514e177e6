/*
 * Shows one market's chart as a web page, with the market name as title and a back button; missing
 * extras become empty strings.
 */
package com.renverex.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import app.bidding.BaseActivity
import com.renverex.R

/** Shows the chart page of one market: extras game_name and chart_url (from ChartsListActivity). */
class ChartActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chart)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvChartTitle).text = intent.getStringExtra("game_name").orEmpty()
        val webView = findViewById<WebView>(R.id.webChart)
        webView.settings.javaScriptEnabled = true
        // Setting a WebViewClient keeps links opening inside this WebView instead of handing them
        // to a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("chart_url").orEmpty())
    }
}
