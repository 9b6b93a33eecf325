/*
 * Binds each FileItem's name into item_folder and offers data replacement and item-click
 * registration through two short functions.
 */
package com.folder.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rx.scan.quick.R
import data.db.bean.FileItem

/** Folder rows of FolderSaveDialog. */
class FolderAdapter(context: Context) : BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_folder) {

    @Suppress("UNCHECKED_CAST")
    fun ንኛኛኛልልኛ(list: List<FileItem>) = setNewInstance(list as MutableList<FileItem>)

    fun ንንልንንኛ(listener: OnItemClickListener) = setOnItemClickListener(listener)

    override fun convert(holder: BaseViewHolder, item: FileItem) {
        // Only the name is bound, and other fields are not shown.
        holder.setText(R.id.tv_name, item.name)
    }
}
