/*
 * Shows an account-cancellation dialog whose button label, title and content depend on type, with
 * part of the content coloured red through an HTML font tag. Confirm calls the registered
 * listener, if any, and then dismisses, while cancel only dismisses. Each time views are bound, an
 * ad is loaded into fl_a_c. Width is 80%, and both animator getters return null.
 */
package app.ui.dialog2

import common.ui.util.setOnClick
import app.ad.util.AdUtils
import android.animation.AnimatorSet
import android.app.Activity
import android.text.Html
import com.rx.scan.quick.R
import kotlinx.android.synthetic.main.dialog_logout.*

class LogoutDialog(val activity: Activity, private val type:Int) : AnimatedDialog(activity) {

    private var logoutListener: LogoutListener? = null

    fun setLogoutListener(onClickListen: LogoutListener) {
        logoutListener = onClickListen
    }

    override fun bindViews() {
        // Only exactly 1 picks this text set; 0, 2 or any other value falls to the else branch.
        if (type == 1) {
            tv_sure.text = "确定"
            tv_title.text = "确认注销"
            // Html.fromHtml turns the font tag into a coloured span, so only that phrase renders
            // red.
            tv_content.text = Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销")
        } else {
            tv_sure.text = "注销"
            tv_title.text = "注销提示"
            tv_content.text = Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }
        tv_sure.setOnClick {
            logoutListener?.onClick()
            dismiss()
        }
        tv_cancel.setOnClick {
            dismiss()
        }
        AdUtils.loaddAdvSplashAds(activity, fl_a_c, 1)
    }

    interface LogoutListener {
        fun onClick()
    }

    override val widthRatio: Float
        get() = 0.8f

    override val layoutId: Int
        get() = R.layout.dialog_logout

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }
}
