package com.rx.scan.quick

import android.app.Application
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import data.db.bean.FileItem
import data.repository.CameraRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Stored documents and user gestures shared by the document tests. */
object Docs {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** A real image file (a page of a document). */
    fun page(name: String): String {
        val f = File(app.filesDir, name)
        f.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return f.path
    }

    fun doc(name: String, time: Long, level: Int = 0, type: Int = 0, pages: List<String> = listOf(page("$name.jpg"))) =
        FileItem().apply { this.name = name; this.time = time; this.level = level; this.type = type; images = Gson().toJson(pages) }

    fun folder(name: String, time: Long, level: Int, vararg children: FileItem) =
        FileItem().apply { this.name = name; this.time = time; this.level = level; isFolder = true; this.children = Gson().toJson(children) }

    /** Stores top-level rows through the app's repository. */
    fun seed(vararg items: FileItem) = runBlocking { items.forEach { CameraRepository(app).insertFile(it) } }

    fun stored(): List<FileItem> = runBlocking { CameraRepository(app).queryFileList() }

    fun children(item: FileItem): List<FileItem> = Gson().fromJson(item.children, Array<FileItem>::class.java).toList()

    fun pages(item: FileItem): List<String> = Gson().fromJson(item.images, Array<String>::class.java).toList()

    /** The row view at [pos] of a list (laid out first). */
    fun row(rv: RecyclerView, pos: Int): View {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Types [text] into the text input dialog on top and confirms. */
    fun input(text: String) {
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.et_content).setText(text)
        d.findViewById<View>(R.id.tv_confirm).performClick()
        ShadowLooper.idleMainLooper()
    }
}
