package com.adapter.photo

import android.content.Context
import android.widget.ImageView
import com.bean.item.PhotoItem
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rx.scan.quick.R

/** The pages of a document in batch mode; `iv_choose` marks an item chosen. */
class ChooseAdapter(context: Context) : BaseQuickAdapter<PhotoItem, BaseViewHolder>(R.layout.item_choose_photo) {
    init {
        addChildClickViewIds(R.id.iv_choose)
    }

    /** Shares [list] with the caller, so its items' flags are the adapter's state. */
    fun setData(list: MutableList<PhotoItem>) = setNewInstance(list)

    fun refreshItem(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    /** Chooses (true) or clears (false) every item. */
    fun setShowChoose(show: Boolean) {
        data.forEach { it.isChoose = show; it.isShowChoose = show }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_photo))
        holder.setImageResource(R.id.iv_choose, if (item.isChoose) R.drawable.ic_select else R.drawable.ic_unselect)
    }
}
