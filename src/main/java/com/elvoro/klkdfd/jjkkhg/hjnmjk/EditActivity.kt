package com.elvoro.klkdfd.jjkkhg.hjnmjk

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.elvoro.klkdfd.seedff.BaseActivity
import com.rx.scan.quick.R

/** Image tool screen: shows the picked image ("imageUri") of tool "type". */
open class EditActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_image_tool

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        Glide.with(this).load(intent.getStringExtra("imageUri")).into(findViewById<ImageView>(R.id.iv_photo))
    }
}

/** Tool 10's screen. */
class PreviewActivity : EditActivity()

/** Tool 22's screen. */
class ResultActivity : EditActivity()
