/*
 * Binds FileItem rows: the name, the time formatted as yyyy-MM-dd HH:mm, a select icon, a more
 * button shown only for folders, and a cover that is the folder icon or the first path of the
 * item's JSON image array. Selection lives in each item's isSelected flag, so checkAll and toggle
 * change the caller's own list before redrawing.
 */
package com.document.adapter

import android.app.Activity
import android.text.format.DateFormat
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.rx.scan.quick.R
import data.db.bean.FileItem

/** Rows of stored documents and folders with a select mark; the list handed in is shown as it is (no copy). */
class DocumentAdapter(private val activity: Activity) : BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_document) {
    init {
        addChildClickViewIds(R.id.iv_select, R.id.iv_more)
    }

    override fun convert(holder: BaseViewHolder, item: FileItem) {
        holder.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_time, DateFormat.format("yyyy-MM-dd HH:mm", item.time))
            .setImageResource(R.id.iv_select, if (item.isSelected) R.drawable.ic_select else R.drawable.ic_unselect)
            .setGone(R.id.iv_more, !item.isFolder)
        val cover = holder.getView<ImageView>(R.id.iv_cover)
        if (item.isFolder) cover.setImageResource(R.drawable.d_ic_folder)
        else Glide.with(activity).load(Gson().fromJson(item.images, Array<String>::class.java)?.firstOrNull()).into(cover)
    }

    /** Marks every row selected or not (select all; cancel; leaving edit mode). */
    fun checkAll(checked: Boolean) {
        data.forEach { it.isSelected = checked }
        notifyDataSetChanged()
    }

    /**
     * setEditMode and setEnabled do exactly what checkAll does: select or clear every row.
     */
    fun setEditMode(checked: Boolean) = checkAll(checked)
    fun setEnabled(checked: Boolean) = checkAll(checked)

    fun toggle(position: Int) {
        data[position].isSelected = !data[position].isSelected
        notifyItemChanged(position)
    }

    /**
     * Same as toggle: flips one row's flag and redraws only that row.
     */
    fun toggleSelect(position: Int) = toggle(position)

    fun setData(list: MutableList<FileItem>) {
        setNewInstance(list)
        notifyDataSetChanged()
    }

    /**
     * Same as setData; the given list becomes the adapter's data.
     */
    fun updateData(list: MutableList<FileItem>) = setData(list)
}
