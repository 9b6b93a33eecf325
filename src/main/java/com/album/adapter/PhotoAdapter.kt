/*
 * Shows album thumbnails with a select icon taken from PhotoItem.isChoose; selectOnly gives a
 * single-choice pick and toggleChoose a multi-choice one, and both change the flag and redraw so
 * that convert swaps the icon.
 */
package com.album.adapter

import android.content.Context
import android.widget.ImageView
import com.bean.item.PhotoItem
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rx.scan.quick.R

/** Album grid of the photo picker; iv_choose shows and toggles the pick. */
class PhotoAdapter(context: Context) : BaseQuickAdapter<PhotoItem, BaseViewHolder>(R.layout.item_album_photo) {
    init {
        addChildClickViewIds(R.id.iv_choose)
    }

    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_photo))
        holder.setImageResource(R.id.iv_choose, if (item.isChoose) R.drawable.ic_select else R.drawable.ic_unselect)
    }

    fun selectOnly(position: Int) {
        // Every other item is cleared, so at most the one at position stays chosen; a position out
        // of range clears all.
        data.forEachIndexed { i, photo -> photo.isChoose = i == position }
        notifyDataSetChanged()
    }

    fun toggleChoose(position: Int) {
        // Only this row is redrawn; a position outside data throws IndexOutOfBoundsException.
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }
}
