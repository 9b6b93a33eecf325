/*
 * Keeps the pages not chosen; the kept paths replace the photo's images, refill the adapter and
 * are saved behind a loading dialog, then batch mode ends and the add button follows canAddImages.
 */
package com.elvoro.klkdfd.photodetail

import android.view.View
import android.widget.TextView
import com.rx.scan.quick.R
import common.ui.util.ToastUtils

/** Batch delete: drops the chosen pages, saves the rest and leaves batch mode. */
class DeleteAction(private val activity: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        val kept = activity.imageList.filter { !it.isChoose }.mapNotNull { it.path }
        // Equal sizes mean nothing was chosen; an unchosen item without a path still drops out of
        // kept.
        if (kept.size == activity.imageList.size) return ToastUtils.show("请选择图片")
        activity.photo!!.images = ArrayList(kept)
        activity.photoAdapter.setNewData(activity.photo!!.images)
        activity.showLoadingDialog()
        activity.saveImages(kept.toMutableList())
        activity.showNormalMode()
        activity.findViewById<TextView>(R.id.tv_add).visibility = if (activity.canAddImages()) View.VISIBLE else View.GONE
    }
}
