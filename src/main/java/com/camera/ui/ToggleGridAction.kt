/*
 * Toggles the grid overlay using the grid button's selected flag as the only state. A selected
 * flag means the grid is visible, so a click swaps the icon, hides the grid and clears the flag,
 * and the reverse click does the opposite.
 */
package com.camera.ui

import android.view.View
import android.widget.ImageView
import com.ui.widget.GridLineView
import com.rx.scan.quick.R

/** 网格线开关按钮点击动作 */
class ToggleGridAction(private val activity: CameraActivity) : () -> Unit {
    override fun invoke() {
        // The branch tests the pre-click flag. The flag is flipped only at the end, so the icon
        // and visibility chosen here come from the old state.
        if (activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected) {
            activity.findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(2131492882)
            activity.findViewById<GridLineView>(R.id.gridview).visibility = View.GONE
        } else {
            activity.findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(2131492881)
            activity.findViewById<GridLineView>(R.id.gridview).visibility = View.VISIBLE
        }
        // Inverting the flag last keeps it in step with the overlay's new visibility.
        activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected =
            !activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected
    }
}
