/*
 * Builds the profile page inside the base page's content container: it inflates the profile
 * layout, binds its fields, fills them from the stored session name and mobile, and hands the save
 * button an ActionClickListener that receives this activity. Separately, when a mobile is stored,
 * it launches FetchProfileCoroutine with that number and the activity. The view fields are
 * assigned only when the container exists, so anything reading them depends on that branch having
 * run.
 */
package com.renverex.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.bidding.ActionClickListener
import app.bidding.FetchProfileCoroutine
import app.prefs.UserSessionStore
import com.renverex.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ProfileActivity : BasePageActivity() {

    override val titleText = "My Profile"
    override val subtitle = "View and edit your details"
    override val checkedNavId = R.id.nav_settings
    override val bottomItemId = R.id.bottom_home

    lateinit var prefManager: UserSessionStore

    // Views from activity_profile.xml
    lateinit var tvProfileInitial: TextView
    lateinit var tvProfileName: TextView
    private lateinit var tvProfileMobile: TextView
    lateinit var etProfileName: EditText
    lateinit var etProfileEmail: EditText
    private lateinit var etProfileMobile: EditText
    lateinit var tvJoinedDate: TextView
    lateinit var tvAccountStatus: TextView
    lateinit var btnSaveProfile: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created first because both the initial field values and the later fetch read from it.
        prefManager = UserSessionStore(this)

        // Inflate profile layout into the content container
        val group = contentContainer
        // With no container nothing is inflated, and every view field stays unassigned.
        if (group != null) {
            // Clears whatever the base page had placed in the container so only the profile layout
            // remains.
            group.removeAllViews()
            // Inflated with attachToRoot false so the container's layout params apply, then added
            // explicitly on the next step.
            val view = LayoutInflater.from(this).inflate(
                R.layout.activity_profile,
                group,
                false
            )
            group.addView(view)

            // Bind views
            tvProfileInitial = view.findViewById(R.id.tvProfileInitial)
            tvProfileName = view.findViewById(R.id.tvProfileName)
            tvProfileMobile = view.findViewById(R.id.tvProfileMobile)
            etProfileName = view.findViewById(R.id.etProfileName)
            etProfileEmail = view.findViewById(R.id.etProfileEmail)
            etProfileMobile = view.findViewById(R.id.etProfileMobile)
            tvJoinedDate = view.findViewById(R.id.tvJoinedDate)
            tvAccountStatus = view.findViewById(R.id.tvAccountStatus)
            btnSaveProfile = view.findViewById(R.id.btnSaveProfile)

            // Set initial data
            val name = prefManager.userName ?: "User"
            val mobile = prefManager.userMobile ?: ""
            val initial = name.firstOrNull()?.toString()?.uppercase() ?: "U"
            tvProfileInitial.text = initial
            tvProfileName.text = name
            // The prefix is fixed, so with no stored mobile this shows "+91 " followed by nothing.
            tvProfileMobile.text = "+91 $mobile"
            etProfileName.setText(name)
            etProfileMobile.setText(mobile)

            btnSaveProfile.setOnClickListener(ActionClickListener(12, this))
        }

        // This runs even when the container was null. FetchProfileCoroutine runs on the IO dispatcher
        // and is cancelled along with the activity's lifecycleScope.
        val mob = prefManager.userMobile
        // Without a stored mobile the fetch is skipped entirely.
        if (mob != null) {
            lifecycleScope.launch(Dispatchers.IO) { FetchProfileCoroutine(mob, this@ProfileActivity).execute() }
        }
    }
}
