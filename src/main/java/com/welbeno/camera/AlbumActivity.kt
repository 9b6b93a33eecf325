package com.welbeno.camera

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elvoro.klkdfd.seedff.BaseActivity
import com.rx.scan.quick.R
import common.ui.util.ToastUtils
import media.picker.data.model.ImageItem

/** Picks one image of the device's gallery; returns its path in "photos" with result 701. */
class AlbumActivity : BaseActivity() {
    private val adapter by lazy { SelectableImageAdapter(this) }

    override fun getLayoutId() = R.layout.activity_album

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        adapter.setNewInstance(loadImages())
        adapter.setOnItemChildClickListener { _, _, position ->
            adapter.data.forEachIndexed { i, item -> if (item.isSelected && i != position) adapter.toggleSelected(i) }
            adapter.toggleSelected(position)
        }
        findViewById<View>(R.id.tv_sure).setOnClickListener {
            val item = adapter.data.firstOrNull { it.isSelected } ?: return@setOnClickListener ToastUtils.show("请选择图片")
            setResult(701, Intent().putExtra("photos", item.path))
            finish()
        }
    }

    private fun loadImages(): MutableList<ImageItem> {
        val list = mutableListOf<ImageItem>()
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use {
            while (it.moveToNext()) it.getString(0)?.let { path -> list.add(ImageItem(path)) }
        }
        return list
    }
}
