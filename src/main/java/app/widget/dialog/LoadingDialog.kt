/*
 * A confirm dialog with fixed title and content texts; each button calls the listener, if one is
 * set, and then dismisses.
 */
package app.widget.dialog

import android.content.Context
import android.widget.TextView
import app.ui.dialog2.BaseDialog
import com.rx.scan.quick.R

/** Shown when the camera permission is refused; its two buttons report to the [Listener]. */
class LoadingDialog(context: Context, uiType: Int) : BaseDialog(context) {
    interface Listener {
        fun onConfirm()
        fun onCancel()
    }

    private var listener: Listener? = null
    override val layoutId = R.layout.dialog_confirm
    override val widthRatio = 0.8f

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun bindViews() {
        findViewById<TextView>(R.id.tv_title).text = "权限提示"
        findViewById<TextView>(R.id.tv_content).text = "未获得相机权限，无法拍照"
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { listener?.onCancel(); dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener { listener?.onConfirm(); dismiss() }
    }
}
