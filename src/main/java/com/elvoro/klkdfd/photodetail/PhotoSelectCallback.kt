/*
 * Maps the type code reported by the PhotoUploader dialog to an activity action: saving in one of
 * two modes, renaming with the given content, or passing the image files to FileUtil.
 */
package com.elvoro.klkdfd.photodetail

import common.io.FileUtil
import com.fenbelix.textpreview.PhotoUploader
import java.io.File

class PhotoSelectCallback(private val activity: PhotoDetailActivity) : PhotoUploader.SelectListener {
    override fun onSelectAction(selectType: Int, content: String) {
        when (selectType) {
            // Codes 1 and 0 map to save modes 2 and 1, not the same number; any other code does
            // nothing.
            1 -> activity.startSave(2)
            0 -> activity.startSave(1)
            3 -> activity.renamePhoto(content)
            // Hand the photo file(s) to FileUtil: a single file or the whole list
            2 -> if (activity.photo!!.images!!.size == 1) {
                val file = File(activity.photo!!.images!![0])
                FileUtil.openFile(activity, file)
            } else {
                val files: MutableList<File> = ArrayList()
                for (i in activity.photo!!.images!!.indices) {
                    files.add(File(activity.photo!!.images!![i]))
                }
                FileUtil.shareFiles(activity, files)
            }
        }
    }
}
