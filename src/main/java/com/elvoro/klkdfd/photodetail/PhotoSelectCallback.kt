package com.elvoro.klkdfd.photodetail

import com.fenbelix.textpreview.PhotoUploader
import common.io.share.opener.FileOpener
import java.io.File

class PhotoSelectCallback(private val activity: PhotoDetailActivity) : PhotoUploader.SelectListener {
    override fun onSelectAction(selectType: Int, content: String) {
        when (selectType) {
            // Types 0 and 1 map crosswise onto save modes 1 and 2; type 3 renames with content;
            // other types do nothing.
            1 -> activity.invokeStartSave(2)
            0 -> activity.invokeStartSave(1)
            3 -> activity.invokeRename(content)
            // Hand the photo file(s) to FileOpener: a single file or the whole list
            2 -> if (activity.getPhotoOf()!!.paths!!.size == 1) {
                // An empty list skips this branch and reaches openFiles with no files.
                val file = File(activity.getPhotoOf()!!.paths!![0])
                FileOpener.openFile(activity, file)
            } else {
                val files: MutableList<File> = ArrayList()
                for (i in activity.getPhotoOf()!!.paths!!.indices) {
                    files.add(File(activity.getPhotoOf()!!.paths!![i]))
                }
                FileOpener.openFiles(activity, files)
            }
        }
    }
}
