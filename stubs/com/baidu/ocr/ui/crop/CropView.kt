// Stand-in for the Baidu OCR UI kit's com.baidu.ocr.ui.crop.CropView (not served): shows an image fitted
// to the view and crops the part under a view rectangle.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var bitmap: Bitmap? = null
    private val matrix = Matrix()

    fun setFilePath(path: String) {
        bitmap = BitmapFactory.decodeFile(path)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val bmp = bitmap ?: return
        matrix.setRectToRect(RectF(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        canvas.drawBitmap(bmp, matrix, null)
    }

    /** The image under [frame] (view coordinates), at the image's own resolution. */
    fun crop(frame: Rect): Bitmap {
        val bmp = bitmap!!
        matrix.setRectToRect(RectF(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        val inverse = Matrix().also { matrix.invert(it) }
        val r = RectF(frame).also { inverse.mapRect(it) }
        val left = r.left.toInt().coerceIn(0, bmp.width - 1)
        val top = r.top.toInt().coerceIn(0, bmp.height - 1)
        val right = r.right.toInt().coerceIn(left + 1, bmp.width)
        val bottom = r.bottom.toInt().coerceIn(top + 1, bmp.height)
        return Bitmap.createBitmap(bmp, left, top, right - left, bottom - top)
    }
}
