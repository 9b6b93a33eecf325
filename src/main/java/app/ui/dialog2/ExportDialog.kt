/*
 * Builds a PDF path from the typed name and the time stamp, appends every page image of the submit
 * screen's photo to that file in order, then dismisses and reports the path. The dialog is 80% of
 * the screen wide, and its views are wired in bindViews, which WindowDialog calls after the
 * content view is set.
 */
package app.ui.dialog2

import android.widget.EditText
import android.widget.TextView
import com.camera.ui.PhotoSubmitActivity
import com.rx.scan.quick.R
import common.io.FileUtil
import java.io.File

/** Asks a file name and exports the submit screen's pages as one PDF into the save folder. */
class ExportDialog(private val activity: PhotoSubmitActivity, private val time: Long, private val name: String?) :
    BaseDialog(activity) {
    private var listener: OnExportListener? = null

    override val layoutId = R.layout.dialog_export
    override val widthRatio = 0.8f

    override fun bindViews() {
        val input = findViewById<EditText>(R.id.et_export_name)
        input.setText(name)
        findViewById<TextView>(R.id.tv_export_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_export_confirm).setOnClickListener {
            // Example: typed " scan " with time 42 gives scan_42.pdf in the save folder; trim
            // drops the spaces.
            val pdf = File(FileUtil.saveDirectory(), "${input.text.toString().trim()}_$time.pdf").absolutePath
            activity.photo!!.images.forEach { FileUtil.appendPdfPage(it, pdf) }
            dismiss()
            // The listener hears only after dismiss, and only if one was set before confirm.
            listener?.onExported(pdf)
        }
    }

    fun setOnExportListener(listener: OnExportListener) {
        this.listener = listener
    }

    interface OnExportListener {
        fun onExported(path: String)
    }
}
