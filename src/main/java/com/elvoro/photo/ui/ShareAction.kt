package com.elvoro.photo.ui

import com.google.gson.Gson
import common.io.FileUtil
import java.io.File

/** Share: the images of every selected row of the current level go into one share. */
class ShareAction(private val fragment: DocumentListFragment) : () -> Unit {
    override fun invoke() {
        val files = fragment.getCurrentList().filter { it.isSelected && !it.images.isNullOrEmpty() }
            .flatMap { Gson().fromJson(it.images, Array<String>::class.java).map(::File) }
        FileUtil.shareFiles(fragment.requireActivity(), files)
    }
}
