package com.welbeno.camera

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.elvoro.klkdfd.seedff.BaseActivity
import com.rx.scan.quick.R

/** Photo translation result screen: the photo ("photos", a path) and the chosen languages (fromTxt → toTxt). */
class ScanTranslateActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_scan_translate

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "${intent.getStringExtra("fromTxt")} → ${intent.getStringExtra("toTxt")}"
        Glide.with(this).load(intent.getStringExtra("photos")).into(findViewById<ImageView>(R.id.iv_photo))
    }
}
