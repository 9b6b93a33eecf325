/*
 * Default settings for the base dialog: no title bar, full screen width, no animation, and the
 * dialog cannot be cancelled. layoutId is 0, so a subclass must supply a layout or onCreateView
 * throws.
 */
package com.welbeno.camera

import android.os.Bundle
import android.view.View

open class DefaultDialogFragment : BaseDialogFragment() {

    override val shouldHideTitle: Boolean = false

    override val layoutId: Int = 0

    override val animationRes: Int = 0

    override val widthRatio: Float = 1.0f


    /**
     * 对话框不可取消
     */
    override fun isCancelable(): Boolean {
        return false
    }

    private val extraViewCache: MutableMap<Int, View> = mutableMapOf()

    override fun initViews(view: View, savedInstanceState: Bundle?) {

    }

    override fun clearViewCache() {
        super.clearViewCache()
        extraViewCache.clear()
    }
}
