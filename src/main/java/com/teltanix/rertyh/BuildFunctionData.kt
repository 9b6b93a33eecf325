/*
 * Builds the label list for the view model's fileNames state.
 */
package com.teltanix.rertyh

internal fun CameraViewModel.buildFunctionData(isagin: Int, contentType: Int) {
    val fileNames = mutableListOf<String>()
    if (isagin == 0) {
        fileNames.add("文档扫描")
        fileNames.add("")
        fileNames.add("文字提取")
    } else {
        // Any contentType other than 0, 1 or 2 publishes an empty list.
        when (contentType) {
            0 -> fileNames.add("文档扫描")
            1 -> fileNames.add("")
            2 -> fileNames.add("文字提取")
        }
    }
    this.fileNames.value = fileNames
}
