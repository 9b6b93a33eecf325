/*
 * Selection is kept here by adapter position in a set, apart from the PhotoItem flags used by the
 * other grids. Positions count the camera cell, so photo i sits at position i + 1. CameraFirstList
 * moves every index down by one before it reaches the activity's list.
 */
package com.elvoro.klkdfd.jjkkhg.ddeerr

import android.content.Context
import android.widget.ImageView
import com.bean.item.PhotoItem
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rx.scan.quick.R

/**
 * Gallery grid of PhotoPickActivity: position 0 is the camera cell (`iv_camera`), then the activity's [items]
 * (`iv_iamge`), read live, so the activity's reloads show after notifyDataSetChanged.
 */
class PhotoAdapter(context: Context, items: MutableList<PhotoItem>, val type: Int) :
    BaseQuickAdapter<PhotoItem, BaseViewHolder>(R.layout.item_pick_photo, CameraFirstList(items)) {
    /**
     * Holds adapter positions, not item indexes; it is not shifted when items change, and
     * resetSelection is how it is cleared.
     */
    private val selected = HashSet<Int>()

    init {
        addChildClickViewIds(R.id.iv_camera, R.id.iv_iamge)
    }

    fun resetSelection() = selected.clear()

    fun setItemSelected(position: Int, isSelected: Boolean) {
        if (isSelected) selected.add(position) else selected.remove(position)
    }

    fun markSelected(position: Int, isSelected: Boolean) = setItemSelected(position, isSelected)

    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        // The camera cell is found by layout position, not by the placeholder's type 2.
        val camera = holder.layoutPosition == 0
        holder.setGone(R.id.iv_camera, !camera).setGone(R.id.iv_iamge, camera).setGone(R.id.iv_check, camera)
        if (camera) return
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_iamge))
        holder.setImageResource(R.id.iv_check, if (holder.layoutPosition in selected) R.drawable.ic_select else R.drawable.ic_unselect)
    }

    private class CameraFirstList(val items: MutableList<PhotoItem>) : AbstractMutableList<PhotoItem>() {
        /**
         * One fixed placeholder with no path and type 2 stands for the camera cell.
         */
        private val camera = PhotoItem(null, 2)
        /**
         * Example: 3 photos give size 4; index 0 is the camera cell and index 3 is items[2].
         */
        override val size get() = items.size + 1
        override fun get(index: Int) = if (index == 0) camera else items[index - 1]
        override fun set(index: Int, element: PhotoItem) = items.set(index - 1, element)
        /**
         * Writes need index 1 or more, since index 1 reaches items[0] and index 0 would map to -1.
         */
        override fun add(index: Int, element: PhotoItem) = items.add(index - 1, element)
        override fun removeAt(index: Int) = items.removeAt(index - 1)
    }
}
