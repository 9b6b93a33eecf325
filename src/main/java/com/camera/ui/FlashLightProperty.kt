/*
 * Delegated Int property that updates the flash icon after each assignment, including one that
 * repeats the current value.
 */
package com.camera.ui

import android.widget.ImageView
import com.rx.scan.quick.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/** 闪光灯状态可观察属性：变化时切换闪光灯图标 */
class FlashLightProperty(initialValue: Int, private val activity: CameraActivity) :
    ObservableProperty<Int>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        // A new value of 1 selects one image, and every other value selects the other.
        activity.findViewById<ImageView>(R.id.iv_cameta_light).setImageResource(
            if (newValue == 1) 2131492883 else 2131492884
        )
    }
}
