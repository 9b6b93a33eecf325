/*
 * Shows a confirmation dialog at 80% width with no enter or exit animation, and applies the
 * constructor's title, content, cancel visibility and confirm label when views are bound. Each
 * button calls its registered listener, if any, and then dismisses. An ad is loaded into a
 * container in the same step.
 */
package app.ui.dialog2

import app.ad.util.AdUtils
import android.app.Activity
import android.content.Context
import android.view.View
import com.rx.scan.quick.R
import kotlinx.android.synthetic.main.dialog_confirm.*

class ConfirmDialog(context: Context, private var title: String, private var content: String, var showCancel:Boolean = true,var confirmText: String? = null) : BaseDialog(context) {

    // Read only at click time, so registering after bindViews still works; while null, the button
    // only dismisses.
    private var confirmListener: ConfirmListener? = null
    private var cancelListener: CancelListener? = null

    override val widthRatio: Float
        get() = 0.8f

    override val enterAnimator: Nothing?
        get() = null
    override val exitAnimator: Nothing?
        get() = null
    override val layoutId: Int
        get() = R.layout.dialog_confirm

    override fun bindViews() {
        tv_cancle.setOnClickListener {
            cancelListener?.onClick()
            dismiss()
        }
        tv_confirm.setOnClickListener {
            confirmListener?.onClick()
            dismiss()
        }
        // An empty title hides the title view instead of leaving a blank row.
        if (title.isEmpty()) {
            tv_title.visibility = View.GONE
        } else {
            tv_title.text = title
        }
        tv_content.text = content
        if (!showCancel) {
            tv_cancle.visibility = View.GONE
        }
        // Null keeps the layout's default confirm label.
        if (confirmText != null) {
            tv_confirm.text = confirmText
        }
        (dialogContext as Activity?)?.let {
            // Runs only when dialogContext is non-null; the ad fills fl_container.
            AdUtils.loaddAdvSplashAds(it, fl_container, 1)
        }
    }


    fun setConfirmListener(onClickListen: ConfirmListener) {
        confirmListener = onClickListen
    }

    // Writes the view directly, whereas the constructor content is applied once in bindViews.
    fun setContent(tip: String) {
        tv_content.text = tip
    }

    fun setTitle(title: String) {
        tv_title.text = title
    }

    fun setCancelListener(onClickListen: CancelListener) {
        cancelListener = onClickListen
    }

    interface CancelListener {
        fun onClick()
    }

    interface ConfirmListener {
        fun onClick()
    }
}
