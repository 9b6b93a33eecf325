/*
 * On confirm, stores the pager's current page in currentItemIndex when a photo is loaded. It then
 * starts CameraActivity for a result with request code 600, passing contentType and cardType, with
 * isagin and isSelectorqNumber set to 1.
 */
package com.camera.ui

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import app.ui.dialog2.ConfirmDialog
import com.rx.scan.quick.R

internal class RetakeAltConfirmListener(private val activity: PhotoSubmitActivity) : ConfirmDialog.ConfirmListener {
    override fun onClick() {
        if (activity.photo != null) {
            activity.currentItemIndex = activity.findViewById<ViewPager2>(R.id.imgs_viewpager).getCurrentItem()
        }
        val cameraIntent: Intent = Intent(activity, CameraActivity::class.java).putExtra("contentType", activity.contentType).putExtra("isagin", 1).putExtra("isSelectorqNumber", 1).putExtra("cardType", activity.cardType)
        val intent: Intent = cameraIntent
        activity.startActivityForResult(intent, 600)
    }
}
