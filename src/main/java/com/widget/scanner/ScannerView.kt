package com.widget.scanner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** QR scan overlay: a centred square frame with a scan line moving down through it. */
class ScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GREEN
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private var lineOffset = 0f

    override fun onDraw(canvas: Canvas) {
        val side = minOf(width, height) * 0.7f
        val left = (width - side) / 2
        val top = (height - side) / 2
        canvas.drawRect(left, top, left + side, top + side, paint)
        lineOffset = (lineOffset + side / 60) % side
        canvas.drawLine(left, top + lineOffset, left + side, top + lineOffset, paint)
        if (visibility == VISIBLE) postInvalidateDelayed(30)
    }
}
