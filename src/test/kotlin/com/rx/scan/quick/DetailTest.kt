/*
 * Exercises the folder save dialog of FolderManageActivity and the document detail screen against
 * the documents that the Docs helpers seed and read back. Each step acts through the UI, then
 * waits with waitFor until the asynchronous write shows up in stored() before checking it. Screens
 * that would be opened for a result are not run. Their recorded intent is checked instead, and a
 * reply built in the test is delivered with receiveResult. Folders nest by level, with 0 at the
 * top, and a folder's contents are read back with children.
 */
package com.rx.scan.quick

import android.Manifest
import android.content.ContentUris
import android.content.Intent
import android.provider.MediaStore
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.SuccessDialog
import com.camera.ui.CameraActivity
import com.camera.ui.PhotoSubmitActivity
import com.elvoro.klkdfd.photodetail.FolderManageActivity
import com.elvoro.klkdfd.photodetail.PhotoDetailActivity
import com.fenbelix.textpreview.FolderSaveDialog
import com.fenbelix.textpreview.PhotoUploader
import com.model.photo.Photo
import com.rx.scan.quick.Docs.children
import com.rx.scan.quick.Docs.doc
import com.rx.scan.quick.Docs.input
import com.rx.scan.quick.Docs.page
import com.rx.scan.quick.Docs.pages
import com.rx.scan.quick.Docs.row
import com.rx.scan.quick.Docs.seed
import com.rx.scan.quick.Docs.stored
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class DetailTest : AppTest() {
    private fun title(v: View) = v.findViewById<TextView>(R.id.tv_title).text.toString()

    /** FolderManageActivity as the camera opens it for a one-page document: its save dialog. */
    private fun saveDialog(img: String): FolderSaveDialog {
        val photo = Photo(arrayListOf(img), "文档扫描", "合同", null, 0, 1000L)
        val intent = Intent(Docs.app, FolderManageActivity::class.java).putExtra("photos", photo).putExtra("contentType", 0)
        val act = Robolectric.buildActivity(FolderManageActivity::class.java, intent).setup().get()
        // Once setup returns, the dialog is the activity's only FolderSaveDialog fragment.
        return act.supportFragmentManager.fragments.filterIsInstance<FolderSaveDialog>().single()
    }

    /** J9: new folder at the top, a sub-folder inside it, back a level, choose the sub-folder, save. */
    @Test
    fun saveDialogCreatesFoldersAndSavesIntoChosenSubFolder() {
        val img = page("p1.jpg")
        val dialog = saveDialog(img)
        val act = dialog.requireActivity()
        val v = dialog.requireView()
        val list = v.findViewById<RecyclerView>(R.id.ry_save_index)

        // Each new folder is written asynchronously, so the list is awaited before its row is
        // opened.
        tap(v.findViewById(R.id.tv_new_create)); input("A")
        waitFor { dialog.folders.size == 1 }
        assertEquals(View.VISIBLE, list.visibility)
        // Opening a row enters that folder, and the title then names the target.
        row(list, 0).performClick()
        assertEquals("文档保存至'A'", title(v))
        tap(v.findViewById(R.id.tv_new_create)); input("B")
        // B, created inside A, is written into A's children text, so the check looks for its
        // quoted name there.
        waitFor { stored().single().children?.contains("\"B\"") == true }

        // Back a level returns to the top, where the back button hides.
        tap(v.findViewById(R.id.tv_back_level))
        assertEquals("文档保存至'所有文档'", title(v))
        assertEquals(View.GONE, v.findViewById<View>(R.id.tv_back_level).visibility)
        // Two clicks on row 0: the first enters A, the second enters B, its only row.
        row(list, 0).performClick()
        row(list, 0).performClick()
        assertEquals("文档保存至'A>B'", title(v))
        tap(v.findViewById(R.id.tv_save))
        waitFor { ShadowDialog.getLatestDialog() is SuccessDialog }

        // The nesting is read back: A at the top, B in A, and the document in B at level 2.
        val a = stored().single()
        assertEquals("A", a.name)
        val b = children(a).single()
        val saved = children(b).single()
        assertEquals(listOf(img), pages(saved))
        assertEquals(2, saved.level)
        // The success dialog's button finishes the activity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_successfully_saved_sure).performClick()
        assertTrue(act.isFinishing)
    }

    /** J9 rules: an empty folder name is refused; saving with no folder chosen stores the document at the top. */
    @Test
    fun saveDialogRefusesEmptyNameAndSavesAtTopByDefault() {
        // One folder already exists, so the list is awaited before acting.
        seed(Docs.folder("A", 100, 0))
        val dialog = saveDialog(page("t.jpg"))
        waitFor { dialog.folders.size == 1 }
        // An empty name is refused with a toast and creates nothing.
        tap(dialog.requireView().findViewById(R.id.tv_new_create)); input("")
        assertEquals("文件夹名称不能为空", ShadowToast.getTextOfLatestToast())
        tap(dialog.requireView().findViewById(R.id.tv_save))
        waitFor { ShadowDialog.getLatestDialog() is SuccessDialog }
        // With no folder chosen, the document lands at level 0 beside A, with type 0 from
        // contentType; that makes two stored entries in all.
        val top = stored().single { !it.isFolder }
        assertEquals(0, top.level)
        assertEquals(0, top.type)
        assertEquals(2, stored().size)
    }

    /** J9: a folder chosen, left and another (empty) one chosen gets only the saved document. */
    @Test
    fun saveDialogSavesIntoTheLastChosenFolderOnly() {
        // A holds a1. B has empty children text, the form the dialog itself writes.
        seed(Docs.folder("A", 100, 0, doc("a1", 10, 1)), Docs.folder("B", 200, 0).apply { children = "" }) // as made by the dialog
        val dialog = saveDialog(page("t.jpg"))
        waitFor { dialog.folders.size == 2 }
        val v = dialog.requireView()
        val list = v.findViewById<RecyclerView>(R.id.ry_save_index)
        // The list order is not assumed: A's index is looked up, and 1 - a is the other of the two
        // rows.
        val a = dialog.folders.indexOfFirst { it.name == "A" }
        row(list, a).performClick()
        tap(v.findViewById(R.id.tv_back_level))
        row(list, 1 - a).performClick()
        tap(v.findViewById(R.id.tv_save))
        waitFor { ShadowDialog.getLatestDialog() is SuccessDialog }
        // Only the last folder chosen receives the document; A keeps just a1.
        assertEquals(listOf("合同"), children(stored().single { it.name == "B" }).map { it.name })
        assertEquals(listOf("a1"), children(stored().single { it.name == "A" }).map { it.name })
    }

    private fun openDetail(n: Int): PhotoDetailActivity {
        // Seeds one document named 发票 with n pages, then opens the detail screen on its stored id
        // with the same pages.
        val d = doc("发票", 5000L, pages = (1..n).map { page("d$it.jpg") })
        seed(d)
        val id = stored().single().id
        val photo = Photo(ArrayList(pages(d)), "文档扫描", "发票", null, 0, 5000L)
        val intent = Intent(Docs.app, PhotoDetailActivity::class.java).putExtra("id", id).putExtra("photos", photo)
        return Robolectric.buildActivity(PhotoDetailActivity::class.java, intent).setup().get()
    }

    @Config(shadows = [ShadowPdfDocument::class])
    /** J12: pages, batch delete, edit (1008/1009), add photos, share menu (PDF, PNG, share, rename). */
    @Test
    fun detailShowsPagesAndEditsTheStoredDocument() {
        val act = openDetail(3)
        // fileDao.id turns non-zero once the stored record is loaded, and the later edits depend
        // on it.
        waitFor { act.fileDao.id != 0 }
        assertEquals("发票", title(act.window.decorView))
        assertEquals(3, act.findViewById<RecyclerView>(R.id.ry_photo).adapter!!.itemCount)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.tv_add).visibility)

        // tv_right enters selection mode, and the title then counts the chosen pages.
        tap(act.findViewById(R.id.tv_right))
        val choose = act.findViewById<RecyclerView>(R.id.ry_photo_choose)
        row(choose, 0).findViewById<View>(R.id.iv_choose).performClick()
        assertEquals("已选择图片1张", title(act.window.decorView))
        // Deleting one of three pages leaves two stored and returns to the normal page list.
        tap(act.findViewById(R.id.tv_delete))
        waitFor { pages(stored().single()).size == 2 }
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.rly_photo).visibility)

        // Edit opens the submit screen for a result with code 1008 and isEdit set. A 1009 reply
        // replaces all pages with the returned ones, here the single page e1.jpg.
        tap(act.findViewById(R.id.tv_edit))
        val edit = shadowOf(act).nextStartedActivityForResult
        assertEquals(1008, edit.requestCode)
        assertEquals(PhotoSubmitActivity::class.java.name, edit.intent.component!!.className)
        assertTrue(edit.intent.getBooleanExtra("isEdit", false))
        val edited = page("e1.jpg")
        shadowOf(act).receiveResult(edit.intent, 1009, Intent().putExtra("photos", Photo(arrayListOf(edited))))
        waitFor { pages(stored().single()) == listOf(edited) }

        // Add opens the camera with code 600 and isSelectorqNumber set to the room left: 20 minus
        // the 1 page now stored, so 19.
        tap(act.findViewById(R.id.tv_add))
        val add = shadowOf(act).nextStartedActivityForResult
        assertEquals(600, add.requestCode)
        assertEquals(CameraActivity::class.java.name, add.intent.component!!.className)
        assertEquals(19, add.intent.getIntExtra("isSelectorqNumber", 0))
        val added = page("a1.jpg")
        // A 601 reply appends its images after the existing ones.
        shadowOf(act).receiveResult(add.intent, 601, Intent().putExtra("photos", Photo(arrayListOf(added))))
        waitFor { pages(stored().single()) == listOf(edited, added) }

        // Saving to the gallery needs READ_MEDIA_IMAGES.
        shadowOf(Docs.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Each menu action opens a new share sheet; the latest PhotoUploader is the one on screen.
        fun menu(id: Int) {
            tap(act.findViewById(R.id.tv_share))
            val sheet = act.supportFragmentManager.fragments.filterIsInstance<PhotoUploader>().last()
            sheet.requireView().findViewById<View>(id).performClick()
        }
        // Saved files go into DCIM, under a folder named after the app.
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), act.getString(R.string.app_name))
        menu(R.id.tv_pdf)
        assertEquals("保存本地成功", ShadowToast.getTextOfLatestToast())
        assertTrue("/Count 2" in dir.listFiles()!!.single { it.name.endsWith(".pdf") }.readText()) // one page per image
        menu(R.id.tv_png)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // PNG export writes files that must each be non-empty.
        val pngs = dir.listFiles()!!.filter { it.name.endsWith(".png") }
        assertTrue(pngs.isNotEmpty() && pngs.all { it.length() > 0 })
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Every gallery entry is read back by id, and the set of their bytes must equal the PNG
        // files', so each image was inserted with its content.
        val gallery = act.contentResolver.query(images, arrayOf(MediaStore.Images.Media._ID), null, null, null)!!
            .use { c -> List(c.count) { c.moveToNext(); ContentUris.withAppendedId(images, c.getLong(0)) } }
        assertEquals(pngs.map { it.readBytes().toList() }.toSet(), gallery.map { act.contentResolver.openInputStream(it)!!.use { s -> s.readBytes().toList() } }.toSet())
        menu(R.id.tv_open)
        // Share wraps an ACTION_SEND_MULTIPLE intent with one stream per page, two here.
        val share = shadowOf(act).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertEquals(2, share.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
        menu(R.id.tv_rename)
        // Rename starts from the current name, and the new name must reach both the store and the
        // title.
        assertEquals("发票", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.et_content).text.toString())
        input("发票2")
        waitFor { stored().single().name == "发票2" && title(act.window.decorView) == "发票2" }
    }

    /** J12: a nested document no longer in its folder (no entry with its time) renames nothing else. */
    @Test
    fun detailOfAMissingNestedDocumentRenamesNoOtherDocument() {
        // Folder R at level 0 holds A and B at level 1, each with one level-2 document timed 1 and
        // 2. The opened photo is level 2 with time 999, which no seeded entry has.
        seed(Docs.folder("R", 100, 0, Docs.folder("A", 110, 1, doc("a1", 1, 2)), Docs.folder("B", 120, 1, doc("b1", 2, 2))))
        val photo = Photo(arrayListOf(page("x.jpg")), "文档扫描", "旧", null, 2, 999L)
        val intent = Intent(Docs.app, PhotoDetailActivity::class.java).putExtra("id", stored().single().id).putExtra("photos", photo)
        val act = Robolectric.buildActivity(PhotoDetailActivity::class.java, intent).setup().get()
        waitFor { act.fileDao.id != 0 }
        tap(act.findViewById(R.id.tv_share))
        act.supportFragmentManager.fragments.filterIsInstance<PhotoUploader>().last().requireView().findViewById<View>(R.id.tv_rename).performClick()
        input("新")
        // The rename's background work has no visible end to wait on, so the test sleeps, then
        // lets waitFor idle the looper for its extra rounds.
        Thread.sleep(300)
        waitFor { true }
        // Both nested documents keep their names.
        assertEquals(listOf("a1", "b1"), children(stored().single()).map { children(it).single().name })
    }

    /** J12 limit: the 20th page (added from the camera) hides the add button. */
    @Test
    fun detailStopsAddingAtTwentyPages() {
        // Nineteen pages leave room for one more.
        val act = openDetail(19)
        waitFor { act.fileDao.id != 0 }
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.tv_add).visibility)
        tap(act.findViewById(R.id.tv_add))
        val add = shadowOf(act).nextStartedActivityForResult
        // isSelectorqNumber is 20 minus 19, so 1.
        assertEquals(1, add.intent.getIntExtra("isSelectorqNumber", 0))
        shadowOf(act).receiveResult(add.intent, 601, Intent().putExtra("photos", Photo(arrayListOf(page("last.jpg")))))
        waitFor { pages(stored().single()).size == 20 }
        // At 20 pages the add button hides.
        assertEquals(View.GONE, act.findViewById<View>(R.id.tv_add).visibility)
    }
}
