/*
 * Blocking, centered loading dialog that uses the Loading_Dialog style and the dialog_loading
 * layout, sized to wrap its content.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.rx.scan.quick.R

/**
 * context must not be null, because the !! throws before the dialog is built.
 */
class LoadingDialog(context: Context?) :
    Dialog(context!!, R.style.Loading_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
        // With outside touches and back cancellation both turned off, only code calling dismiss
        // can close this dialog.
        setCancelable(false)
        //点击外部不消失

        val params: WindowManager.LayoutParams = window!!.attributes
        params.gravity = Gravity.CENTER

        //宽度
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT

        initView()
    }

    open fun initView() {

    }
}
