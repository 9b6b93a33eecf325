/*
 * RecyclerView adapter that shows ImageItem thumbnails with a selection icon that follows each
 * item's isSelected flag. toggleSelected flips the flag and refreshes one row, and convert redraws
 * the row from the flag.
 */
package com.welbeno.camera

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rx.scan.quick.R
import media.picker.data.model.ImageItem

class SelectableImageAdapter(private val mcontext: Context)  : BaseQuickAdapter<ImageItem, BaseViewHolder>(R.layout.item_selectable_image) {

    init {
        // Registers the select icon so that clicks on it reach the adapter's child-click listener.
        addChildClickViewIds(R.id.iv_select)
    }
    /**
     * position must be a valid index into data; only that row is bound again.
     */
    fun toggleSelected(position: Int) {
        data[position].isSelected = !data[position].isSelected
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        val imageView = holder.getView<ImageView>(R.id.iv_image)
        // Glide loads item.path asynchronously into the reused ImageView.
        Glide.with(mcontext).load(item.path).into(imageView)
        if (item.isSelected){
            holder.setImageResource(R.id.iv_select, R.drawable.ic_select)
        }else{
            holder.setImageResource(R.id.iv_select, R.drawable.ic_unselect)
        }
    }

}
