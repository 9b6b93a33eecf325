/*
 * Shows a wheel picker of age strings and reports the chosen age to a registered listener.
 * initView fills the wheel from ageList and keeps the last wheel selection in selectedAge. The
 * confirm button passes that value to onSelect and the cancel button calls cancel, and both then
 * dismiss the dialog.
 */
package app.ui.dialog

import android.content.Context
import android.widget.TextView
import app.ui.dialog2.BaseDialog
import com.rx.scan.quick.R
import com.welbeno.camera.WheelView

class AgeSelectDialog(context: Context) : BaseDialog(context) {
    private var listener: OnAgeSelectListener?=null
    fun setListener(listener: OnAgeSelectListener?){
        this.listener = listener
    }
    interface OnAgeSelectListener{
        fun onSelect(age:Int)
        fun cancel()
    }

    /**
     * Moves the wheel to the index of age in ageList, so 70 selects index 1; an age not in the
     * list gives index -1.
     */
    fun selectAge(age:Int){
        findViewById<WheelView>(R.id.scroll_age_select_age).setSelection(ageList.indexOf(age.toString()))
    }
    /**
     * Starts at 5, so confirming without scrolling reports the first list entry.
     */
    private var selectedAge = 5
    private var ageList = listOf("5", "70")
    override val layoutId: Int = R.layout.dialog_select_age

    override fun initView() {
        findViewById<WheelView>(R.id.scroll_age_select_age).setItems(ageList)
        findViewById<WheelView>(R.id.scroll_age_select_age).setOnWheelViewListener(object :
            WheelView.OnWheelViewListener {
            override fun onSelected(position: Int, item: String) {
                selectedAge = item.toInt()
            }
        })
        findViewById<TextView>(R.id.tv_age_select_sure).setOnClickListener {
            listener?.onSelect(selectedAge)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_age_select_cancel).setOnClickListener {
            listener?.cancel()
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
