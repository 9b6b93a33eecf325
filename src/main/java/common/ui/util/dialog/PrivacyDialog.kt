/*
 * Builds a dialog that the user cannot cancel, whose text carries two tappable labels. Each tap
 * looks up a URL in Prefs by its key and passes it to WebPageHelper.openUrl, with the label as the
 * page title. The agree and disagree buttons both dismiss the dialog before calling the matching
 * Callback method, so the caller decides what follows either answer.
 */
package common.ui.util.dialog

import android.app.Activity
import android.app.Dialog
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.rx.scan.quick.R
import common.data.prefs.Prefs
import common.web.util.browser.WebPageHelper

/** The privacy consent dialog of the first launch; the agreement names open their stored addresses. */
object PrivacyDialog {
    /**
     * Receives the answer, and the dialog is already dismissed when either method runs.
     */
    interface Callback {
        fun onAgree()
        fun onDisagree()
    }

    fun show(activity: Activity, callback: Callback) {
        val dialog = Dialog(activity, R.style.MyTransitionTheme)
        dialog.setContentView(R.layout.dialog_privacy)
        // Back presses and outside taps cannot close the dialog, so one of the two buttons has to
        // answer.
        dialog.setCancelable(false)
        val text = SpannableStringBuilder("欢迎使用！请您仔细阅读")
        link(text, activity, "《用户协议》", "user_agreement")
        text.append("和")
        link(text, activity, "《隐私政策》", "privacy_agreement")
        text.append("，同意后开始使用我们的服务。")
        dialog.findViewById<TextView>(R.id.tv_content).apply {
            this.text = text
            // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive
            // taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        dialog.findViewById<View>(R.id.tv_agree).setOnClickListener { dialog.dismiss(); callback.onAgree() }
        dialog.findViewById<View>(R.id.tv_disagree).setOnClickListener { dialog.dismiss(); callback.onDisagree() }
        dialog.show()
    }

    private fun link(text: SpannableStringBuilder, activity: Activity, label: String, key: String) {
        // start is read before the append so that the span covers just the label. For the first
        // label the leading text is 11 characters long, so the span runs from 11 to 17.
        val start = text.length
        text.append(label)
        text.setSpan(object : ClickableSpan() {
            // The URL is read from Prefs at tap time, not when the dialog is built, and a missing
            // key opens an empty URL.
            override fun onClick(widget: View) = WebPageHelper.openUrl(activity, Prefs.getString(key) ?: "", label)
        }, start, text.length, 0)
    }
}
