/*
 * Switches the photo detail screen into a multi-select mode and, when already in it, marks every
 * image as selected. The branch is chosen by the right header button's text. The first call hides
 * the single-photo view, relabels the header and rebuilds imageList from photo.images with nothing
 * chosen. It then wires the choose icon so that activity.position tracks the running selected
 * count.
 */
package com.elvoro.klkdfd.photodetail

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bean.item.PhotoItem
import com.rx.scan.quick.R

class BatchModeAction(private val activity: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        // The mode is read from the label text itself, so any other code changing that label also
        // changes which branch runs.
        if (activity.findViewById<TextView>(R.id.tv_right).text.toString().trim() == "批量") {
            activity.findViewById<RecyclerView>(R.id.ry_photo_choose).visibility = View.VISIBLE
            activity.findViewById<RelativeLayout>(R.id.rly_photo).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_left).text = "取消"
            activity.findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_title).text = "已选择0项"
            activity.findViewById<TextView>(R.id.tv_right).text = "全选"
            activity.findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
            activity.findViewById<RecyclerView>(R.id.ry_photo_choose).adapter = activity.chooseAdapter
            // position serves as the selected count and starts at zero because every item built
            // below is unchosen.
            activity.position = 0
            activity.imageList = ArrayList()
            // A null image list leaves imageList empty instead of failing.
            if (activity.photo!!.images != null) {
                for (i in activity.photo!!.images!!.indices) {
                    val photoItem = PhotoItem()
                    photoItem.path = activity.photo!!.images!![i]
                    photoItem.isChoose = false
                    photoItem.isShowChoose = false
                    activity.imageList.add(photoItem)
                }
            }

            activity.chooseAdapter.setData(activity.imageList)
            activity.chooseAdapter
                .setOnItemChildClickListener { madapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                    if (view.id == R.id.iv_choose) {
                        activity.chooseAdapter.refreshItem(position)
                        // isChoose is read after refreshItem, so the count follows the item's new
                        // state; e.g. with 2 selected, a tap that leaves the item chosen gives 3.
                        if (activity.imageList[position].isChoose) {
                            activity.position = activity.position + 1
                        } else {
                            activity.position = activity.position - 1
                        }
                        activity.findViewById<TextView>(R.id.tv_title).text =
                            "已选择图片${activity.position}张"
                    }
                }

        } else {
            // Sets the count to every image, e.g. 5 images gives 5, whatever was tapped before.
            activity.position = activity.imageList.size
            activity.findViewById<TextView>(R.id.tv_title).text = "已选择${activity.position}项"
            activity.chooseAdapter.setShowChoose(true)
        }
    }
}
