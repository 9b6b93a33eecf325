/*
 * Confirmation dialog for a saved result that loads an ad into fl_a_c. On confirm, it finishes the
 * owning activity and dismisses itself.
 */
package app.ui.dialog

import android.app.Activity
import android.widget.TextView
import app.ad.util.AdUtils
import app.ui.dialog2.BaseDialog
import com.rx.scan.quick.R

class SuccessDialog(var activity: Activity) : BaseDialog(activity) {
    override val layoutId: Int=R.layout.dialog_successfully_saved
    override fun initView() {
        // Finishes the activity before dismissing, so confirming also leaves the screen that
        // opened the dialog.
        findViewById<TextView>(R.id.tv_successfully_saved_sure).setOnClickListener { activity.finish()
            dismiss()
        }
        AdUtils.loaddAdvSplashAds(activity,findViewById(R.id.fl_a_c), 1)
    }


    override fun getBottomView(): Nothing? {
        return null
    }

    override fun getTitleView(): Nothing? {
        return null
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }
}
