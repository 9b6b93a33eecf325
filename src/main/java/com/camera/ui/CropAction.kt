/*
 * Crops the image shown in the crop view to the overlay's frame rectangle and writes it to a new
 * PNG named by the current time. If the write succeeds, that file's path replaces the entry at the
 * pager's current position in the activity's photo image lists, and the adapter redraws that page.
 */
package com.camera.ui

import common.io.FileUtil
import android.graphics.Bitmap
import android.graphics.Rect
import androidx.viewpager2.widget.ViewPager2
import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.rx.scan.quick.R
import java.io.File

internal class CropAction(private val activity: PhotoSubmitActivity) : Function0<Unit> {
    override operator fun invoke() {
        val overlayView: FrameOverlayView = activity.findViewById(R.id.overlay_view)
        val frameRect: Rect = overlayView.frameRect
        val cropview: CropView = activity.findViewById(R.id.crop_view)
        val corpBitmap: Bitmap = cropview.crop(frameRect)
        val cachePath: File = FileUtil.createFile(activity, "${System.currentTimeMillis()}.png")
        // Replace the image of the current page with the cropped one
        if (FileUtil.saveBitmap(corpBitmap, cachePath)) {
            // The bitmap is recycled only after a successful save; when saving fails it is left as
            // it is.
            corpBitmap.recycle()
            if (activity.selectedPhoto != null) {
                val list: MutableList<String> = activity.selectedPhoto!!.images
                val item: Int = activity.findViewById<ViewPager2>(R.id.imgs_viewpager).getCurrentItem()
                val path: String = cachePath.getAbsolutePath()
                list.set(item, path)
            }
            val photoPaths: MutableList<String> = activity.photo!!.images
            val currentItem: Int = activity.findViewById<ViewPager2>(R.id.imgs_viewpager).getCurrentItem()
            val absolutePath: String = cachePath.getAbsolutePath()
            photoPaths.set(currentItem, absolutePath)
            activity.adapter!!.notifyItemChanged(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).getCurrentItem())
        }
        // This is reset on both paths, so a failed save still clears the processing flag.
        activity.processing = false
    }
}
