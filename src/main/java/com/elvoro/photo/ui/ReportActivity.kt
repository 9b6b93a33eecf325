/*
 * Wires the back button, four agreement rows and the logout row. Each agreement row opens the
 * address stored under its key, titled with the row's text. Logout runs two confirming dialogs
 * before it clears the user's data and restarts.
 */
package com.elvoro.photo.ui

import android.content.Intent
import android.view.View
import app.ui.dialog2.LogoutDialog
import android.widget.TextView
import com.elvoro.klkdfd.seedff.BaseActivity
import com.rx.scan.quick.R
import com.rx.scan.quick.ui.splash.SplashActivity
import common.config.util.PrivacyState
import common.data.prefs.Prefs
import common.web.util.browser.WebPageHelper
import data.db.FileDatabase

/** Settings: opens the agreement addresses stored at launch in the web page screen; cancels the account. */
class ReportActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_report

    override fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        mapOf(
            R.id.tv_user_agreement to "user_agreement", R.id.tv_privacy_agreement to "privacy_agreement",
            R.id.tv_sdk_list_agreement to "sdk_list_agreement", R.id.tv_detailed_list_agreement to "detailed_list_agreement"
        ).forEach { (id, key) ->
            val row = findViewById<TextView>(id)
            // A missing key passes an empty string as the address.
            row.setOnClickListener { WebPageHelper.openUrl(this, Prefs.getString(key) ?: "", row.text.toString()) }
        }
        findViewById<View>(R.id.tv_logout).setOnClickListener { logout(0) }
    }

    /** Type 0 warns, its confirm shows type 1, whose confirm deletes the user's stored data and restarts at the splash. */
    private fun logout(type: Int) {
        val dialog = LogoutDialog(this, type)
        dialog.setLogoutListener(object : LogoutDialog.LogoutListener {
            // The first dialog's confirm re-enters logout with type 1, and only that second
            // confirm clears the data.
            override fun onClick() = if (type == 0) logout(1) else clearUser()
        })
        dialog.show()
    }

    private fun clearUser() {
        PrivacyState.setAgreed(false)
        listOf("baidu_ak", "baidu_sk", "huoshan_ak", "huoshan_sk").forEach { Prefs.put(it, null) }
        // Empties the files table, and use closes the database afterwards.
        FileDatabase(this).use { it.writableDatabase.delete("files", null, null) }
        // The new-task and clear-task flags drop the whole back stack, so back cannot reach this
        // screen or any earlier one.
        startActivity(Intent(this, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
