/*
 * Handles the export dialog's result: a non-empty path shows a success toast and opens the
 * exported file, and an empty path is ignored.
 */
package com.camera.ui

import common.io.FileUtil
import android.widget.Toast
import app.ui.dialog2.ExportDialog
import java.io.File

internal class ExportCallback(private val activity: PhotoSubmitActivity) : ExportDialog.OnExportListener {
    override fun onExported(path: String) {
        if (path.length > 0) {
            Toast.makeText(activity.application, "导出成功!", Toast.LENGTH_SHORT).show()
            FileUtil.openFile(activity, File(path))
        }
    }
}
