// Stand-in for the Baidu OCR UI kit's com.baidu.ocr.ui.crop.FrameOverlayView (not served): draws the crop frame,
// by default the view inset by a tenth on each side; dragging moves the nearest corner.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class FrameOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var frameRect = Rect()
    private val paint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        frameRect = Rect(w / 10, h / 10, w - w / 10, h - h / 10)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(frameRect, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()
        if (x < frameRect.centerX()) frameRect.left = x else frameRect.right = x
        if (y < frameRect.centerY()) frameRect.top = y else frameRect.bottom = y
        invalidate()
        return true
    }
}
