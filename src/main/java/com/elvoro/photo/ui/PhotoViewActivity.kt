/*
 * Fills the title, the result text and one ImageView per page from the Photo extra, and loads each
 * page with Glide.
 */
package com.elvoro.photo.ui

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.elvoro.klkdfd.seedff.BaseActivity
import com.model.photo.Photo
import com.rx.scan.quick.R

typealias PhotoResultActivity = PhotoViewActivity

/** Shows a stored result document ("photos"): its title, pages and result text (label or scanResult). */
class PhotoViewActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_photo_view

    override fun initViews() {
        // Without the extra nothing is bound, not even the back button.
        val photo = intent.getParcelableExtra<Photo>("photos") ?: return
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = photo.title ?: photo.typeName
        findViewById<TextView>(R.id.tv_content).text = photo.scanResult ?: photo.label
        val pages = findViewById<LinearLayout>(R.id.ll_images)
        photo.images.forEach { path ->
            val page = ImageView(this).apply { adjustViewBounds = true }
            // Each page goes before the last child, so that child stays at the end and the pages
            // keep their order. With [X], pages p1 and p2 give [p1, p2, X].
            pages.addView(page, pages.childCount - 1)
            Glide.with(this).load(path).into(page)
        }
    }
}
