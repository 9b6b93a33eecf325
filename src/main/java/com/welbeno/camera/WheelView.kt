package com.welbeno.camera

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.app.bean.LanguageOption

/**
 * Wheel picker: three rows visible, the middle one is the selection; it snaps to a row when scrolling stops.
 * Blank entries at either end only pad the list and are never selected; the listener hears the selection at once.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    fun interface OnWheelViewListener {
        fun onSelected(position: Int, item: String)
    }

    private val box = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val rowHeight = (40 * resources.displayMetrics.density).toInt()
    private var items: List<String> = emptyList()
    private var selectedColor = Color.BLACK
    private var listener: OnWheelViewListener? = null
    private var selected = 0
    private var first = 0
    private var last = 0

    init {
        isVerticalScrollBarEnabled = false
        addView(box)
    }

    fun setItems(list: List<String>) {
        items = list
        first = list.indexOfFirst { it.isNotBlank() }.coerceAtLeast(0)
        last = list.indexOfLast { it.isNotBlank() }.coerceAtLeast(first)
        box.removeAllViews()
        for (text in listOf("") + list + "") {
            box.addView(TextView(context).apply { this.text = text; gravity = Gravity.CENTER; textSize = 16f },
                LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight))
        }
        setSelection(first)
    }

    @JvmName("setOptions")
    fun setItems(list: List<LanguageOption>) = setItems(list.map { it.content })

    fun setSelectedTextColor(color: Int) {
        selectedColor = color
        paint()
    }

    fun setOnWheelViewListener(listener: OnWheelViewListener?) {
        this.listener = listener
        report()
    }

    fun setSelection(position: Int) {
        selected = position.coerceIn(first, last)
        paint()
        report()
        post { scrollTo(0, selected * rowHeight) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight * 3, MeasureSpec.EXACTLY))

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (items.isEmpty()) return
        val position = ((t + rowHeight / 2) / rowHeight).coerceIn(first, last)
        if (position != selected) {
            selected = position
            paint()
            report()
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP) postDelayed(::snap, 100)
        return super.onTouchEvent(ev)
    }

    private fun snap() {
        val y = scrollY
        postDelayed({ if (y == scrollY) smoothScrollTo(0, selected * rowHeight) else snap() }, 50)
    }

    private fun report() {
        if (selected in items.indices) listener?.onSelected(selected, items[selected])
    }

    private fun paint() {
        for (i in 0 until box.childCount) (box.getChildAt(i) as TextView).setTextColor(if (i == selected + 1) selectedColor else Color.GRAY)
    }
}
