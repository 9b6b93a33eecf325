package app.ui.dialog2

import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.rx.scan.quick.R

/** Window setup shared by [BaseDialog] and [AnimatedDialog]: content, width ratio of the screen (0 = wrap), dim. */
abstract class WindowDialog(context: Context) : Dialog(context, R.style.Loading_Dialog) {
    val dialogContext: Context = context
    abstract val layoutId: Int
    open val widthRatio: Float = 0f
    open fun bindViews() {}
    open fun initView() {}
    open fun getDimAmount(): Float = 0.5f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutInflater.inflate(layoutId, null))
        window?.let { w ->
            w.setDimAmount(getDimAmount())
            val width = if (widthRatio == 0f) ViewGroup.LayoutParams.WRAP_CONTENT
            else (context.resources.displayMetrics.widthPixels * widthRatio).toInt()
            w.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        initView()
        bindViews()
    }
}

/** The hooks below are kept for the subclasses' overrides; all return null and nothing reads them. */
abstract class BaseDialog(context: Context) : WindowDialog(context) {
    open val enterAnimator: AnimatorSet? = null
    open val exitAnimator: AnimatorSet? = null
    open fun getTitleView(): View? = null
    open fun getBottomView(): View? = null
}

abstract class AnimatedDialog(context: Context) : WindowDialog(context) {
    open fun getEnterAnimator(): AnimatorSet? = null
    open fun getExitAnimator(): AnimatorSet? = null
}
