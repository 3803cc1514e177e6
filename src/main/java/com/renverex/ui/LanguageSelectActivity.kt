package com.renverex.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import app.bidding.BaseActivity
import app.prefs.LanguageOptions
import com.renverex.R

/**
 * Lists LanguageOptions.languages and stores the chosen code under lang_prefs/selected_lang, which
 * BaseActivity.attachBaseContext applies; the app then starts again from HomeActivity in it.
 */
class LanguageSelectActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language_select)
        val languages = LanguageOptions.languages
        val listView = findViewById<ListView>(R.id.lvLanguages)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice,
            languages.map { "${it.second} (${it.third})" })
        listView.setItemChecked(languages.indexOfFirst { it.first == LanguageOptions.getSelectedLanguage(this) }, true)
        listView.setOnItemClickListener { _, _, position, _ ->
            // Stored where getSelectedLanguage reads it: the application context's lang_prefs.
            applicationContext.getSharedPreferences("lang_prefs", MODE_PRIVATE).edit()
                .putString("selected_lang", languages[position].first).apply()
            startActivity(Intent(this, HomeActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }
}
