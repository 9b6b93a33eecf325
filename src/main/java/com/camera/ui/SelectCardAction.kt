/*
 * Handles a tap on a card list item. When the again flag is 0, it marks the row checked, stores
 * that row's card type, and reveals the camera controls and the card-back label.
 */
package com.camera.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dffggh.jkmnlo.CardType
import com.rx.scan.quick.R

/** 选卡列表项点击动作 */
class SelectCardAction(private val activity: CameraActivity, private val position: Int) : () -> Unit {
    override fun invoke() {
        if (CameraActivity.getIsAgain(activity) == 0) {
            CameraActivity.childAdapterOf(activity).setCheckedPosition(position)
            // The position must index the adapter's data and that row must be a CardType,
            // otherwise the lookup or cast throws.
            CameraActivity.setCardType(activity, (CameraActivity.childAdapterOf(activity).data[position] as CardType).type)
            CameraActivity.setCameraPanelVisible(activity)
            activity.findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tv_card_back).visibility = View.VISIBLE
        }
    }
}
