/*
 * Dialog that loads an ad into its container when it opens and closes when its button is tapped.
 * It has no title or bottom view and dims the background by 0.8.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.TextView
import app.ad.util.AdUtils
import app.ui.dialog2.BaseDialog
import com.rx.scan.quick.R

class CancelDialog(context: Context) : BaseDialog(context) {
    override val layoutId:Int=R.layout.dialog_cancel

    @SuppressLint("SetTextI18n")
    override fun initView() {
        (dialogContext as Activity?)?.let { AdUtils.loaddAdvSplashAds(it,findViewById(R.id.fl_container), 1) }
        // Dismissing is the button's only action. The ad load above needs dialogContext to be an
        // Activity and is skipped when it is null.
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
    }


    /**
     * 获取标题界面
     */
    override fun getTitleView(): Nothing? {
        return null
    }

    /**
     * 获取底部的界面
     */
    override fun getBottomView(): Nothing? {
        return null
    }

    /**
     * 设置背景阴影
     */
    override fun getDimAmount(): Float {
        return 0.8f
    }
}
