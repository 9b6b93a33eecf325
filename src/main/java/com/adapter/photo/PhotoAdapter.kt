/*
 * Shows each page path string as an image loaded by Glide into iv_photo; items carry no selection
 * state.
 */
package com.adapter.photo

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rx.scan.quick.R

/** The pages of a document in PhotoDetailActivity, one image each. */
class PhotoAdapter(context: Context) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_detail_photo) {
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_photo))
    }
}
