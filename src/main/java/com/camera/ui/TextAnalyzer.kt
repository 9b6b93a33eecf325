package com.camera.ui

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/** Decodes a QR code from the luminance plane of each camera frame and reports its text. */
class TextAnalyzer(private val onResult: (String?) -> Unit) : ImageAnalysis.Analyzer {
    private val reader = QRCodeReader()

    override fun analyze(image: ImageProxy) {
        try {
            val plane = image.planes[0]
            val data = ByteArray(plane.buffer.remaining()).also { plane.buffer.get(it) }
            val source = PlanarYUVLuminanceSource(
                data, plane.rowStride, image.height, 0, 0, image.width, image.height, false)
            onResult(reader.decode(BinaryBitmap(HybridBinarizer(source))).text)
        } catch (e: ReaderException) {
            // no code in this frame
        } finally {
            reader.reset()
            image.close()
        }
    }
}
