package com.elvoro.photo.ui

import android.view.View
import android.widget.TextView
import com.elvoro.klkdfd.seedff.BaseActivity
import com.rx.scan.quick.R
import common.data.prefs.Prefs
import common.web.util.browser.WebPageHelper

/** Settings: opens the agreement addresses stored at launch in the web page screen. */
class ReportActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_report

    override fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        mapOf(
            R.id.tv_user_agreement to "user_agreement", R.id.tv_privacy_agreement to "privacy_agreement",
            R.id.tv_sdk_list_agreement to "sdk_list_agreement", R.id.tv_detailed_list_agreement to "detailed_list_agreement"
        ).forEach { (id, key) ->
            val row = findViewById<TextView>(id)
            row.setOnClickListener { WebPageHelper.openUrl(this, Prefs.getString(key) ?: "", row.text.toString()) }
        }
    }
}
