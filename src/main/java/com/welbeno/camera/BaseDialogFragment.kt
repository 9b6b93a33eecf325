/*
 * Base for dialog fragments that inflate a layout supplied by the subclass, size the window to a
 * fraction of the screen width and play an entrance animation. The lifecycle drives it.
 * onCreateView reads the display metrics and inflates the layout. onViewCreated hands the view to
 * initViews and then animates it. onStart applies a transparent background and the width. Showing
 * and dismissing share one lock and the dismissed flag, which showSafely checks before adding the
 * fragment. After state is saved, the class calls a noteStateNotSaved method that it finds by
 * reflection and caches for later calls.
 */
package com.welbeno.camera

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.lang.reflect.Field
import java.lang.reflect.Method

abstract class BaseDialogFragment : DialogFragment() {
    /**
     * Object read by reflection from the mFragments field and cached together with
     * noteStateNotSavedMethod; both stay null until notifyStateNotSaved finds them.
     */
    private var fragmentManager: Any? = null
    /**
     * Set to false when dismissAllowingStateLoss succeeds, and to true when it throws or when
     * showSafely commits an add; showSafely only tries to add while this is false.
     */
    private var dismissed = false
    private var noteStateNotSavedMethod: Method? = null
    private var dialogWidth = 0
    private var displayMetrics: DisplayMetrics? = null
    private var cachedWidthRatio = 1.0f

    private val lock = Any()
    private val contextClassNames = arrayOf("Activity", "FragmentActivity")

    /**
     * Cleared in onDestroyView so that entries do not outlive the views they point to.
     */
    protected val viewCache: MutableMap<Int, View> = mutableMapOf()
    lateinit var rootView: View

    /**
     * 为 false 时去掉标题栏并读取屏幕尺寸
     */
    abstract val shouldHideTitle: Boolean

    /**
     * 获取布局ID
     */
    abstract val layoutId: Int

    /**
     * 获取入场动画资源ID
     */
    abstract val animationRes: Int

    /**
     * 对话框宽度占屏幕宽度的比例，为 0 时自适应内容
     */
    abstract val widthRatio: Float

    /**
     * 初始化视图
     */
    abstract fun initViews(view: View, savedInstanceState: Bundle?)

    /**
     * Uses dismissAllowingStateLoss under the lock so it can run after onSaveInstanceState; any
     * exception is caught and recorded in dismissed.
     */
    override fun dismiss() {
        synchronized(lock) {
            dismissed = try {
                super.dismissAllowingStateLoss()
                false
            } catch (e: Exception) {
                true
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!shouldHideTitle && dialog != null) {
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Display metrics are read only here, so a non-zero widthRatio in onStart needs this
            // branch to have run first.
            displayMetrics = activity!!.resources.displayMetrics
        }

        // A zero layoutId means no layout was given, and inflation is refused with a
        // RuntimeException.
        if (layoutId == 0) {
            throw RuntimeException("需要设置布局文件")
        }
        return inflater.inflate(layoutId, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after the superclass has written the state, so the state is marked as not saved
        // again.
        notifyStateNotSaved()
    }

    override fun onStart() {
        super.onStart()

        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
                cachedWidthRatio = widthRatio
                // Example: widthRatio 0.8 on a screen 1080 pixels wide gives 864; a ratio of 0
                // leaves the width to the content.
                dialogWidth = if (cachedWidthRatio == 0f) {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    (displayMetrics!!.widthPixels * cachedWidthRatio).toInt()
                }
                val params = window.attributes
                params.width = dialogWidth
                window.attributes = params
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initViews runs before rootView is assigned, so implementations must use the view
        // argument; rootView is still uninitialized at this point.
        initViews(view, savedInstanceState)

        rootView = view

        // Zero means no animation.
        if (animationRes != 0) {
            rootView.startAnimation(AnimationUtils.loadAnimation(activity, animationRes))
        }
    }

    fun showInBackStack(fragmentManager: FragmentManager) {
        val transaction = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag(tag)
        if (prev != null) {
            transaction.remove(prev)
        }
        transaction.addToBackStack(null)
        showSafely(fragmentManager)
    }

    fun show(manager: FragmentManager) = showSafely(manager)

    /**
     * First removes this fragment. While dismissed is false, it dismisses the fragment if it is
     * still added, and once it is no longer added, adds it under a fixed tag. The flag is then
     * true, so later calls skip the add until a successful dismiss resets it; an exception inside
     * this block resets it to false.
     */
    fun showSafely(manager: FragmentManager) {
        isCancelable = isCancelable
        synchronized(lock) {
            // 先移除自身
            manager.beginTransaction()
                .remove(this)
                .commitAllowingStateLoss()

            if (!dismissed) {
                try {
                    if (isAdded) {
                        dismiss()
                    }
                    if (!isAdded) {
                        val transaction = manager.beginTransaction()
                        transaction.add(this, "KSTWSDKP")
                        transaction.commitAllowingStateLoss()
                        dismissed = true
                    }
                } catch (e: Exception) {
                    dismissed = false
                }
            }
        }
    }

    open fun notifyStateNotSaved() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return

        // Any reflection failure is swallowed, and the call then does nothing.
        try {
            // Fast path that reuses the object and method cached by an earlier call.
            if (noteStateNotSavedMethod != null && fragmentManager != null) {
                noteStateNotSavedMethod!!.invoke(fragmentManager)
                return
            }

            // Walks up the superclass chain until it reaches a class whose simple name is Activity
            // or FragmentActivity; the field lookup then uses that class.
            var cls: Class<*>? = javaClass
            do {
                cls = cls!!.superclass
            } while (contextClassNames[0] != cls?.simpleName && contextClassNames[1] != cls?.simpleName)

            val fragmentMgrField: Field? = findField(cls!!, "mFragments")
            if (fragmentMgrField != null) {
                fragmentManager = fragmentMgrField[this]
                noteStateNotSavedMethod = if (fragmentManager == null) null else findMethod(fragmentManager!!, "noteStateNotSaved")

                if (noteStateNotSavedMethod != null) noteStateNotSavedMethod!!.invoke(fragmentManager)
            }
        } catch (ex: Exception) {
            // 反射失败时忽略
        }
    }

    @Throws(NoSuchFieldException::class)
    open fun findField(c: Class<*>, fieldName: String): Field {
        return try {
            // getDeclaredField looks only at c itself; the field is made accessible so it can be
            // read whatever its visibility.
            c.getDeclaredField(fieldName).also { it.isAccessible = true }
        } finally {
            c.superclass
        }
    }

    /**
     * Searches declared methods, including non-public ones, from the object's class up to but not
     * including Object, and returns the first match or null.
     */
    open fun findMethod(`object`: Any, methodName: String, vararg parameterTypes: Class<*>): Method? {
        var cls: Class<*>? = `object`.javaClass
        while (cls != Any::class.java) {
            try {
                return cls!!.getDeclaredMethod(methodName, *parameterTypes)
            } catch (ignored: Exception) {
                cls = cls!!.superclass
            }
        }
        return null
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
