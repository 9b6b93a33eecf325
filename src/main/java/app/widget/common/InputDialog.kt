package app.widget.common

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import app.ui.dialog2.BaseDialog
import com.rx.scan.quick.R

/** Text input dialog: shows [title] and an edit field holding [text]; confirm hands the typed text to the listener. */
class InputDialog(activity: Activity, private var title: String, private var text: String? = null) : BaseDialog(activity) {
    fun interface OnInputConfirmListener {
        fun onInputConfirm(content: String)
    }

    private var listener: OnInputConfirmListener? = null
    override val layoutId = R.layout.dialog_input
    override val widthRatio = 0.8f

    fun setOnInputConfirmListener(listener: OnInputConfirmListener) {
        this.listener = listener
    }

    /** Sets title and text again; after [show] the views take them at once. */
    fun setup(title: String, text: String?) {
        this.title = title
        this.text = text
        if (isShowing) bindViews()
    }

    override fun bindViews() {
        findViewById<TextView>(R.id.tv_title).text = title
        val edit = findViewById<EditText>(R.id.et_content)
        edit.setText(text)
        edit.setSelection(edit.text.length)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            listener?.onInputConfirm(edit.text.toString())
            dismiss()
        }
    }
}
