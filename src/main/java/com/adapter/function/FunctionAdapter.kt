/*
 * Lists card types, one TextView per row showing the type name; setCheckedPosition rewrites every
 * item's checked flag and redraws the whole list, and convert then sets the row's selected state
 * and text colour.
 */
package com.adapter.function

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dffggh.jkmnlo.CardType
import com.rx.scan.quick.R

/** Card types of the e-card capture; the checked one is highlighted. */
class FunctionAdapter(context: Context) : BaseQuickAdapter<CardType, BaseViewHolder>(R.layout.item_card_type) {
    init {
        addChildClickViewIds(R.id.iv_child_delete)
    }

    override fun convert(holder: BaseViewHolder, item: CardType) {
        holder.getView<TextView>(R.id.iv_child_delete).apply {
            text = item.type
            isSelected = item.checked
            // Checked text is full white; unchecked text is white at alpha 150 of 255, about 59%
            // opaque.
            setTextColor(if (item.checked) Color.WHITE else Color.argb(150, 255, 255, 255))
        }
    }

    fun setCheckedPosition(position: Int) {
        // A position outside the list, such as -1, leaves every item unchecked.
        data.forEachIndexed { i, type -> type.checked = i == position }
        notifyDataSetChanged()
    }
}
