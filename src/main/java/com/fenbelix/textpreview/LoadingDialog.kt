/*
 * A layout-backed dialog fragment whose only behaviour is its progress text.
 */
package com.fenbelix.textpreview

import android.content.Context
import android.widget.TextView
import com.rx.scan.quick.R
import com.welbeno.camera.DefaultDialogFragment

/** Progress dialog fragment, shown with show(fragmentManager); [setProgress] writes "done/total". */
class LoadingDialog(context: Context? = null, type: Int = 0) : DefaultDialogFragment() {
    override val layoutId = R.layout.dialog_loading
    override val widthRatio = 0f

    fun setProgress(done: Int, total: Int) {
        // Does nothing while no dialog exists. setProgress(3, 10) shows 3/10.
        dialog?.findViewById<TextView>(R.id.tv_progress)?.text = "$done/$total"
    }
}
