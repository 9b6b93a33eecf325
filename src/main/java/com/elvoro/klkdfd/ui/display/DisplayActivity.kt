package com.elvoro.klkdfd.ui.display

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.elvoro.klkdfd.jjkkhg.ddeerr.PhotoPickActivity
import com.elvoro.klkdfd.seedff.BaseActivity
import com.rx.scan.quick.R

/** Intro of an image tool ("displayType" 10, 11 or 23); start opens the photo picker with that type. */
class DisplayActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_display

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_start).setOnClickListener {
            startActivity(Intent(this, PhotoPickActivity::class.java).putExtra("type", intent.getIntExtra("displayType", 10)))
        }
    }
}
