/*
 * Exercises the photo tools under Robolectric against a fake media provider, Gallery, whose rows
 * are real JPEG files written by photo(). The first tests cover the camera's translation flow: the
 * language picker wheels, picking from the album and a shutter shot, both ending in
 * ScanTranslateActivity. The next ones cover the image tools: PhotoPickActivity's grid,
 * TakePhotoActivity and the age dialog, ending in EditActivity or PreviewActivity. The last test
 * drives PhotoTextDialog over recognized pages. Helpers measure and lay views out by hand so
 * RecyclerView binds its cells and the wheel has a height, then read a wheel's middle row from its
 * scroll offset, taking three visible rows.
 */
package com.rx.scan.quick

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.elvoro.klkdfd.jjkkhg.ddeerr.PhotoAdapter
import com.elvoro.klkdfd.jjkkhg.ddeerr.PhotoPickActivity
import com.elvoro.klkdfd.jjkkhg.ddeerr.TakePhotoActivity
import com.elvoro.klkdfd.jjkkhg.hjnmjk.EditActivity
import com.elvoro.klkdfd.jjkkhg.hjnmjk.PreviewActivity
import com.elvoro.klkdfd.ui.display.DisplayActivity
import com.fenbelix.textpreview.PhotoTextDialog
import com.recognition.model.WordsResultBean
import com.welbeno.camera.AlbumActivity
import com.welbeno.camera.ComicCameraActivity
import com.welbeno.camera.LanguagePickerDialog
import com.welbeno.camera.ScanTranslateActivity
import com.welbeno.camera.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit
import java.io.File

class ToolsTest : AppTest() {
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun gallery() {
        // Gallery.paths lives on the class and outlives a test, so it is emptied first to keep
        // earlier photos out of the grid.
        Gallery.paths.clear()
        // Registers Gallery under the authority media, the one MediaStore uses, so the app's image
        // queries reach it.
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        // Grants camera and image-reading permissions up front so permission checks in the screens
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
    }

    /** A photo in the gallery: a real JPEG file, in a camera folder (a path like /storage/emulated/0/DCIM/x.jpg). */
    private fun photo(name: String): String {
        // Each photo gets its own new temp directory named with the DCIM prefix and holds a real
        // 20x20 red JPEG, so decoding it works.
        val f = File(java.nio.file.Files.createTempDirectory("DCIM").toFile(), name)
        f.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return f.absolutePath.also { Gallery.paths.add(it) }
    }

    /**
     * Runs main-looper tasks that are already due, without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun cell(rv: RecyclerView, position: Int, id: Int): View {
        // An exact 1080x1920 size lets RecyclerView lay out and bind its visible holders; without
        // a layout findViewHolderForAdapterPosition gives null and !! throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    private fun layout(wheel: WheelView) {
        val root = wheel.rootView
        // AT_MOST height lets the root take its content height, which fixes the wheel's height and
        // so its row height.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
    }

    private fun scroll(wheel: WheelView, row: Int) {
        layout(wheel)
        // A row is a third of the wheel's height; with height 300, row 5 means scrollY 500.
        wheel.scrollTo(0, row * wheel.height / 3)
    }

    /** The language the user sees in the middle row of a wheel. */
    private fun middle(wheel: WheelView): String {
        layout(wheel)
        // Runs pending main-looper work before the wheel's scroll state is read.
        idle()
        // Integer division maps scrollY to the top visible row and +1 picks the middle one: height
        // 300 and scrollY 500 give child 500*3/300+1 = 6 of the wheel's first child.
        return ((wheel.getChildAt(0) as ViewGroup).getChildAt(wheel.scrollY * 3 / wheel.height + 1) as TextView).text.toString()
    }

    @Test
    fun translationPicksLanguagesThenAlbumAndShotOpenTheTranslation() {
        val camera = Robolectric.buildActivity(ComicCameraActivity::class.java).setup().get()
        tap(camera.findViewById(R.id.ly_translation))
        // single() fails unless the tap opened exactly one picker.
        var picker = camera.supportFragmentManager.fragments.filterIsInstance<LanguagePickerDialog>().single()
        scroll(picker.requireView().findViewById(R.id.ry_form), 5)
        // Cancel must throw the scroll away, leaving 自动检测 shown.
        picker.requireView().findViewById<TextView>(R.id.tv_cancle).performClick()
        idle()
        assertEquals("自动检测", camera.findViewById<TextView>(R.id.tv_form).text.toString())
        // reopened after the cancelled scroll: what the wheels show is what confirming picks
        tap(camera.findViewById(R.id.ly_translation))
        picker = camera.supportFragmentManager.fragments.filterIsInstance<LanguagePickerDialog>().single()
        assertEquals(listOf("自动检测", "英语"), listOf(R.id.ry_form, R.id.ry_to).map { middle(picker.requireView().findViewById(it)) })
        picker.requireView().findViewById<TextView>(R.id.tv_confirm).performClick()
        idle()
        assertEquals(listOf("自动检测", "英语"), listOf(R.id.tv_form, R.id.tv_to).map { camera.findViewById<TextView>(it).text.toString() })
        tap(camera.findViewById(R.id.ly_translation))
        picker = camera.supportFragmentManager.fragments.filterIsInstance<LanguagePickerDialog>().single()
        // Three rows down the source wheel lands on 中文, which confirming then shows.
        scroll(picker.requireView().findViewById(R.id.ry_form), 3)
        scroll(picker.requireView().findViewById(R.id.ry_to), 20) // down to the blank end row
        picker.requireView().findViewById<TextView>(R.id.tv_confirm).performClick()
        idle()
        assertEquals("中文", camera.findViewById<TextView>(R.id.tv_form).text.toString())
        // Confirming on the blank end row still gives the last real language.
        assertEquals("匈牙利语", camera.findViewById<TextView>(R.id.tv_to).text.toString())

        // album: AlbumActivity (700) answers 701 with the picked path
        val first = photo("a.jpg")
        val second = photo("b.jpg")
        tap(camera.findViewById(R.id.album_button))
        val albumIntent = shadowOf(camera).nextStartedActivityForResult
        assertEquals(700, albumIntent.requestCode)
        val album = Robolectric.buildActivity(AlbumActivity::class.java, albumIntent.intent).setup().get()
        album.findViewById<View>(R.id.tv_sure).performClick()
        // With nothing selected, confirming only shows this toast.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
        val rv = album.findViewById<RecyclerView>(R.id.rv)
        cell(rv, 0, R.id.iv_select).performClick()
        cell(rv, 1, R.id.iv_select).performClick()
        // After two selections the result carries a single path, b.jpg's, as a plain string.
        album.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals(701, shadowOf(album).resultCode)
        assertEquals(second, shadowOf(album).resultIntent.getStringExtra("photos"))
        assertTrue(first != second)
        // Delivers the album's result to the camera's onActivityResult, as the system would once
        // the album finishes.
        shadowOf(camera).receiveResult(albumIntent.intent, 701, shadowOf(album).resultIntent)
        val byAlbum = shadowOf(camera).nextStartedActivity
        assertEquals(ScanTranslateActivity::class.java.name, byAlbum.component!!.className)
        assertEquals(second, byAlbum.getStringExtra("photos"))
        // The picked languages travel both as codes and as labels: 中文 as zh and 匈牙利语 as hu.
        assertEquals(listOf("zh", "hu", "中文", "匈牙利语"), listOf("from", "to", "fromTxt", "toTxt").map { byAlbum.getStringExtra(it) })

        // shot: the shutter writes a photo and opens the translation with it
        shadowOf(camera).clearNextStartedActivities()
        tap(camera.findViewById(R.id.take_photo_button))
        // The shot is saved asynchronously, so the test waits for the start instead of reading it
        // at once.
        waitFor { shadowOf(camera).peekNextStartedActivity() != null }
        val byShot = shadowOf(camera).nextStartedActivity
        assertEquals(ScanTranslateActivity::class.java.name, byShot.component!!.className)
        // A non-zero length shows the camera actually wrote an image to that path.
        assertTrue(File(byShot.getStringExtra("photos")!!).length() > 0)
        // The language picked before the album still applies to the shot.
        assertEquals("hu", byShot.getStringExtra("to"))
    }

    /** J13: the language dialog is restored with the screen (rotation, process restore). */
    @Test
    fun languageDialogIsRestoredWithTheScreen() {
        val screen = Robolectric.buildActivity(ComicCameraActivity::class.java).setup()
        tap(screen.get().findViewById(R.id.ly_translation))
        // recreate destroys and rebuilds the activity; the fragment manager restores the picker,
        // so exactly one is found afterwards.
        screen.recreate()
        val picker = screen.get().supportFragmentManager.fragments.filterIsInstance<LanguagePickerDialog>().single()
        assertEquals("自动检测", middle(picker.requireView().findViewById(R.id.ry_form)))
    }

    @Test
    fun imageToolPicksAGalleryPhotoAndOpensTheTool() {
        val path = photo("Screenshot_2024-01-01_com.tencent.mm.jpg")
        // displayType 23 is the value the ly_fgzh tile sends and is passed on to the picker as
        // type.
        val display = Robolectric.buildActivity(DisplayActivity::class.java, Intent().putExtra("displayType", 23)).setup().get()
        display.findViewById<View>(R.id.tv_start).performClick()
        val pickIntent = shadowOf(display).nextStartedActivity
        assertEquals(PhotoPickActivity::class.java.name, pickIntent.component!!.className)
        assertEquals(23, pickIntent.getIntExtra("type", 0))
        val pick = Robolectric.buildActivity(PhotoPickActivity::class.java, pickIntent).setup().get()
        tap(pick.findViewById(R.id.tv_sure))
        // With no photo chosen, confirming only toasts and starts nothing.
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(pick).nextStartedActivity)
        // Position 1 is the first photo, because position 0 holds the camera cell, as the next
        // test's click on iv_camera at 0 shows.
        cell(pick.findViewById(R.id.rv), 1, R.id.iv_iamge).performClick()
        tap(pick.findViewById(R.id.tv_sure))
        val tool = shadowOf(pick).nextStartedActivity
        assertEquals(EditActivity::class.java.name, tool.component!!.className)
        assertEquals(23, tool.getIntExtra("type", 0))
        assertEquals(path, tool.getStringExtra("imageUri"))
        // The picker closes itself once the tool is started.
        assertTrue(pick.isFinishing)
    }

    @Test
    fun imageToolTakesAPhotoAndAgeToolAsksAnAgeFirst() {
        repeat(9) { photo("g$it.jpg") }
        val pick = Robolectric.buildActivity(PhotoPickActivity::class.java, Intent().putExtra("type", 10)).setup().get()
        cell(pick.findViewById(R.id.rv), 0, R.id.iv_camera).performClick()
        val takeIntent = shadowOf(pick).nextStartedActivityForResult
        assertEquals(TakePhotoActivity::class.java.name, takeIntent.intent.component!!.className)
        // isTake marks a camera opened to return its shot as a result.
        assertTrue(takeIntent.intent.getBooleanExtra("isTake", false))
        val take = Robolectric.buildActivity(TakePhotoActivity::class.java, takeIntent.intent).setup().get()
        take.findViewById<View>(R.id.take_photo_button).performClick()
        // The shot completes asynchronously, and the camera finishes once it has set its result.
        waitFor { take.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(take).resultCode)
        val shot = shadowOf(take).resultIntent.getStringExtra("imageUri")!!
        assertTrue(File(shot).length() > 0)
        // Hands the shot back to the picker, which reloads its grid.
        shadowOf(pick).receiveResult(takeIntent.intent, Activity.RESULT_OK, shadowOf(take).resultIntent)
        // Advances the clock one second so the reload work on the main looper completes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // the reloaded (shuffled) gallery shows the photo taken in the highlighted first cell
        assertEquals(shot, (pick.findViewById<RecyclerView>(R.id.rv).adapter as PhotoAdapter).data[1].path)
        // createdFromResId names the resource the check view was given, here ic_select, marking
        // the cell as selected.
        assertEquals(R.drawable.ic_select, shadowOf((cell(pick.findViewById(R.id.rv), 1, R.id.iv_check) as ImageView).drawable).createdFromResId)
        tap(pick.findViewById(R.id.tv_sure))
        val preview = shadowOf(pick).nextStartedActivity
        // Type 10 sends the chosen photo to PreviewActivity rather than EditActivity.
        assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(shot, preview.getStringExtra("imageUri"))

        // Empties the queue of started intents so the age flow's null check below sees only its
        // own starts.
        shadowOf(pick).clearNextStartedActivities()
        val agePick = Robolectric.buildActivity(PhotoPickActivity::class.java, Intent().putExtra("type", 4)).setup().get()
        cell(agePick.findViewById(R.id.rv), 1, R.id.iv_iamge).performClick()
        tap(agePick.findViewById(R.id.tv_sure))
        // Type 4 asks for an age before starting anything.
        assertNull(shadowOf(agePick).nextStartedActivity)
        val ageDialog: Dialog = ShadowDialog.getLatestDialog()
        ageDialog.findViewById<View>(R.id.tv_age_select_cancel).performClick()
        assertFalse(ageDialog.isShowing || agePick.isFinishing)
        tap(agePick.findViewById(R.id.tv_sure))
        // Confirming again reshows the same dialog instance.
        assertTrue(ageDialog.isShowing)
        ageDialog.findViewById<View>(R.id.tv_age_select_sure).performClick()
        val edit = shadowOf(agePick).nextStartedActivity
        assertEquals(EditActivity::class.java.name, edit.component!!.className)
        assertEquals(4, edit.getIntExtra("type", 0))
        // Confirming without changing the wheel sends the default age, 5, as target_age.
        assertEquals(5, edit.getIntExtra("target_age", 0))
        assertFalse(ageDialog.isShowing)
    }

    @Test
    fun cameraGalleryButtonOpensThePickerWhichClosesTheCameraOnConfirm() {
        val path = photo("c.jpg")
        val take = Robolectric.buildActivity(TakePhotoActivity::class.java, Intent().putExtra("type", 11)).setup().get()
        take.findViewById<View>(R.id.album_button).performClick()
        val pickIntent = shadowOf(take).nextStartedActivity
        // The camera opens the picker marked isCameraToGallery and stays open until a photo is
        // confirmed.
        assertTrue(pickIntent.getBooleanExtra("isCameraToGallery", false))
        assertFalse(take.isFinishing)
        val pick = Robolectric.buildActivity(PhotoPickActivity::class.java, pickIntent).setup().get()
        cell(pick.findViewById(R.id.rv), 1, R.id.iv_iamge).performClick()
        tap(pick.findViewById(R.id.tv_sure))
        assertEquals(path, shadowOf(pick).nextStartedActivity.getStringExtra("imageUri"))
        // Confirming in the picker also finishes the camera that opened it.
        assertTrue(take.isFinishing)
    }

    @Test
    fun photoTextDialogKeepsEditsPerPageCopiesSharesAndCompletes() {
        // AlbumActivity only serves as a host activity with a fragment manager for the dialog.
        val host = Robolectric.buildActivity(AlbumActivity::class.java).setup().get()
        val pages = listOf(WordsResultBean("第一页"), WordsResultBean("第二页"))
        val actions = mutableListOf<Int>()
        // Each WordsResultBean is one page of recognized text, shown one at a time.
        val dialog = PhotoTextDialog(host, pages)
        dialog.actionListener = object : PhotoTextDialog.OnActionListener {
            override fun onActionSelected(position: Int) { actions.add(position) }
        }
        dialog.show(host.supportFragmentManager)
        idle()
        val v = dialog.requireView()
        val text = v.findViewById<EditText>(R.id.et_content)
        assertEquals("第一页", text.text.toString())
        assertEquals("1/2", v.findViewById<TextView>(R.id.tv_photo_number).text.toString())
        // Back is disabled on the first page and next on the last.
        assertFalse(v.findViewById<ImageView>(R.id.iv_back_photo).isEnabled)
        // Edits are kept per page; the trailing space is trimmed, as the text read back after
        // returning to page 1 shows.
        text.setText("第一页 改过 ")
        v.findViewById<ImageView>(R.id.iv_next_photo).performClick()
        assertEquals("第二页", text.text.toString())
        assertEquals("2/2", v.findViewById<TextView>(R.id.tv_photo_number).text.toString())
        assertFalse(v.findViewById<ImageView>(R.id.iv_next_photo).isEnabled)
        v.findViewById<ImageView>(R.id.iv_back_photo).performClick()
        assertEquals("第一页 改过", text.text.toString())

        v.findViewById<TextView>(R.id.tv_copy).performClick()
        // Copy and share both use the current page's edited, trimmed text.
        val clip = (host.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("第一页 改过", clip.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        v.findViewById<TextView>(R.id.tv_share).performClick()
        // Share starts a chooser, and the actual share intent travels inside it as EXTRA_INTENT.
        val share = shadowOf(host).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("第一页 改过", share.getStringExtra(Intent.EXTRA_TEXT))
        v.findViewById<View>(R.id.ly_complte).performClick()
        idle()
        // Completing reports actions 4, 3 and 1 to the listener in that order and then removes the
        // dialog.
        assertEquals(listOf(4, 3, 1), actions)
        assertFalse(dialog.isAdded)
    }
}
