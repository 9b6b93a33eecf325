package app.ui.dialog2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.rx.scan.quick.R

/** Window setup shared by [BaseDialog] and [AnimatedDialog]: content, width ratio of the screen (0 = wrap), dim. */
abstract class WindowDialog(context: Context) : Dialog(context, R.style.Loading_Dialog) {
    val dialogContext: Context = context
    abstract val layoutId: Int
    open val widthRatio: Float = 0f
    protected lateinit var root: View
    open fun bindViews() {}
    open fun initView() {}
    open fun getDimAmount(): Float = 0.5f
    protected open fun contentView(): View = layoutInflater.inflate(layoutId, null)
    protected abstract fun enter(): AnimatorSet?
    protected abstract fun exit(): AnimatorSet?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root = contentView()
        setContentView(root)
        window?.let { w ->
            w.setDimAmount(getDimAmount())
            val width = if (widthRatio == 0f) ViewGroup.LayoutParams.WRAP_CONTENT
            else (context.resources.displayMetrics.widthPixels * widthRatio).toInt()
            w.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        initView()
        bindViews()
    }

    override fun onStart() {
        super.onStart()
        enter()?.apply { setTarget(root); start() }
    }

    override fun dismiss() {
        val a = if (isShowing) exit() else null
        if (a == null) return super.dismiss()
        a.setTarget(root)
        a.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = super@WindowDialog.dismiss()
        })
        a.start()
    }
}

/** Dialog with optional title and bottom views around its layout. */
abstract class BaseDialog(context: Context) : WindowDialog(context) {
    open val enterAnimator: AnimatorSet? = null
    open val exitAnimator: AnimatorSet? = null
    open fun getTitleView(): View? = null
    open fun getBottomView(): View? = null
    override fun enter() = enterAnimator
    override fun exit() = exitAnimator
    override fun contentView(): View {
        val title = getTitleView()
        val bottom = getBottomView()
        val content = super.contentView()
        if (title == null && bottom == null) return content
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            listOfNotNull(title, content, bottom).forEach { addView(it) }
        }
    }
}

abstract class AnimatedDialog(context: Context) : WindowDialog(context) {
    open fun getEnterAnimator(): AnimatorSet? = null
    open fun getExitAnimator(): AnimatorSet? = null
    override fun enter() = getEnterAnimator()
    override fun exit() = getExitAnimator()
}
