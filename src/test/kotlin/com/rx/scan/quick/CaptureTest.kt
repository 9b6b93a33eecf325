/*
 * Drives CameraActivity, PhotoPickerActivity and PhotoSubmitActivity under Robolectric the way a
 * user would. Taps go through tap, and asynchronous saves are awaited with waitFor. Robolectric
 * only records the activities a screen starts, so each hand-over is checked on the recorded intent
 * and then fed back by hand with receiveResult. A shot captures the bitmap put in
 * ProcessCameraProvider.scene, which clearScene resets after every test. albumImages fills the
 * Gallery provider that answers MediaStore queries, and item lays out a RecyclerView so its rows
 * exist before they are clicked.
 */
package com.rx.scan.quick

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.recyclerview.widget.RecyclerView
import com.camera.ui.CameraActivity
import com.camera.ui.PhotoPickerActivity
import com.camera.ui.PhotoSubmitActivity
import com.elvoro.klkdfd.photodetail.FolderManageActivity
import com.fenbelix.textpreview.PhotoTextDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.model.photo.Photo
import common.data.prefs.Prefs
import common.io.FileUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/** J4–J7: the camera (types 0, 1, 2, 4, 8), the album picker and their hand-over to the submit screen. */
class CaptureTest : AppTest() {
    /**
     * The Robolectric application that every activity here is started from and that permissions
     * are granted to.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun clearScene() {
        // scene is static and shared by every test, so a frame set in one test (the QR code, the
        // red or the text bitmap) would otherwise be captured by the next test's camera.
        ProcessCameraProvider.scene = null
    }

    @Test
    fun singleShotOpensSubmitAndConfirmOpensFolderManager() {
        // Type 0 with no other extra, so a single shot ends the capture.
        val cam = camera(Intent().putExtra("contentType", 0))
        tap(cam.findViewById(R.id.take_photo_button))
        // The shot is saved asynchronously before the submit screen is started, so the start is
        // polled for instead of read at once.
        waitFor { shadowOf(cam).peekNextStartedActivity() != null }
        // This pops the recorded start; its intent is reused later as the key for receiveResult.
        val submit = shadowOf(cam).nextStartedActivityForResult
        assertEquals(998, submit.requestCode)
        assertEquals(PhotoSubmitActivity::class.java.name, submit.intent.component!!.className)
        val photo = submit.intent.getParcelableExtra<Photo>("photos")!!
        assertEquals(1, photo.images.size)
        // The captured file must exist and hold data, not just be named.
        assertTrue(File(photo.images[0]).length() > 0)
        assertTrue(photo.title!!.startsWith("文档扫描"))

        // The recorded intent is started for real, so the submit screen sees exactly what the
        // camera sent.
        val page = start(PhotoSubmitActivity::class.java, submit.intent)
        tap(page.findViewById(R.id.tv_confirm))
        assertEquals(999, shadowOf(page).resultCode)
        // Delivering 999 to the camera makes it open FolderManageActivity with the same images and
        // content type, and then finish.
        shadowOf(cam).receiveResult(submit.intent, 999, shadowOf(page).resultIntent)
        val folder = shadowOf(cam).nextStartedActivity
        assertEquals(FolderManageActivity::class.java.name, folder.component!!.className)
        assertEquals(photo.images, folder.getParcelableExtra<Photo>("photos")!!.images)
        assertEquals(0, folder.getIntExtra("contentType", -1))
        assertTrue(cam.isFinishing)
    }

    @Test
    fun multiShotTogglesNextAndBackConfirm() {
        // Type 2. One tap on the flash button turns the flash on and marks the button selected.
        // Two taps on the grid button show and then hide the grid.
        val cam = camera(Intent().putExtra("contentType", 2))
        tap(cam.findViewById(R.id.iv_cameta_light))
        assertEquals(ImageCapture.FLASH_MODE_ON, CameraActivity.getImageCapture(cam)!!.flashMode)
        assertTrue(cam.findViewById<View>(R.id.iv_cameta_light).isSelected)
        tap(cam.findViewById(R.id.iv_cameta_gril))
        assertEquals(View.VISIBLE, cam.findViewById<View>(R.id.gridview).visibility)
        tap(cam.findViewById(R.id.iv_cameta_gril))
        assertEquals(View.GONE, cam.findViewById<View>(R.id.gridview).visibility)

        // Switches to multi-shot mode, announced by a toast. shoot waits on the counter because
        // each shot is saved asynchronously.
        tap(cam.findViewById(R.id.rb_take_more))
        assertEquals("启用多张拍摄", ShadowToast.getTextOfLatestToast())
        shoot(cam, "1")
        shoot(cam, "2")
        assertEquals(View.VISIBLE, cam.findViewById<View>(R.id.tv_take_more_tip).visibility)
        // In multi mode tv_more_next hands over the two shots together with the content type.
        tap(cam.findViewById(R.id.tv_more_next))
        val submit = shadowOf(cam).nextStartedActivity
        assertEquals(2, submit.getParcelableExtra<Photo>("photos")!!.images.size)
        assertEquals(2, submit.getIntExtra("contentType", -1))

        // After the hand-over, multi mode is switched on again and the counter restarts at 1.
        tap(cam.findViewById(R.id.rb_take_more))
        shoot(cam, "1")
        // While an unsent shot exists, back asks for confirmation instead of closing, and only the
        // dialog's confirm finishes the activity.
        cam.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("返回将放弃已拍摄页面，确认返回吗？", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        assertFalse(cam.isFinishing)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(cam.isFinishing)
    }

    @Test
    fun addPhotoCameraStopsAtTheRemainingSlotsAndReturns601() {
        // isagin 2 with isSelectorqNumber 2 leaves two slots. The first multi shot keeps the
        // camera open; the second fills the slots and returns 601 with both images instead of
        // opening the submit screen.
        val cam = camera(Intent().putExtra("contentType", 0).putExtra("isagin", 2).putExtra("isSelectorqNumber", 2))
        tap(cam.findViewById(R.id.rb_take_more))
        shoot(cam, "1")
        assertFalse(cam.isFinishing)
        tap(cam.findViewById(R.id.take_photo_button))
        // Finishing follows the asynchronous save, so it is polled for.
        waitFor { cam.isFinishing }
        assertEquals(601, shadowOf(cam).resultCode)
        assertEquals(2, shadowOf(cam).resultIntent.getParcelableExtra<Photo>("photos")!!.images.size)
    }

    @Test
    fun eCardGuideThenTwoSidedTypeTakesTwoShots() {
        // Type 1 shows its guide dialog on start, and the camera layout appears only after the
        // guide's confirm.
        val cam = camera(Intent().putExtra("contentType", 1))
        val guide = ShadowDialog.getLatestDialog()
        assertEquals("与打印A4纸扫描相同，可直接用于开户申请、事务办理", guide.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals("开始制作", guide.findViewById<TextView>(R.id.tv_confirm).text.toString())
        guide.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(View.VISIBLE, cam.findViewById<View>(R.id.ly_camera).visibility)

        val list = cam.findViewById<RecyclerView>(R.id.ry_child_function)
        // Nine card kinds are offered. Row 1 carries the ID card label, a TextView found under
        // iv_child_delete.
        assertEquals(9, list.adapter!!.itemCount)
        val idCard = item(list, 1, R.id.iv_child_delete) as TextView
        assertEquals("身份证", idCard.text.toString())
        // Choosing the ID card makes the capture two-sided: the first shot only shows the tip and
        // starts nothing, and the second submits both images.
        idCard.performClick()
        tap(cam.findViewById(R.id.take_photo_button))
        waitFor { cam.findViewById<View>(R.id.tv_take_more_tip).visibility == View.VISIBLE }
        assertEquals(null, shadowOf(cam).peekNextStartedActivity())
        val submit = shootAndSubmit(cam)
        val photo = submit.getParcelableExtra<Photo>("photos")!!
        assertEquals(2, photo.images.size)
        assertEquals("身份证", submit.getStringExtra("cardType"))
        // The card kind travels as cardType to the submit screen and, after 999, on to
        // FolderManageActivity.
        assertTrue(photo.title!!.startsWith("电子证件"))

        shadowOf(cam).receiveResult(submit, 999, Intent().putExtra("photos", photo))
        val folder = shadowOf(cam).nextStartedActivity
        assertEquals(FolderManageActivity::class.java.name, folder.component!!.className)
        assertEquals("身份证", folder.getStringExtra("cardType"))
    }

    @Test
    fun qrScanDecodesTheCameraFrameAndSubmitsIt() {
        val text = "https://example.com/scan?id=42"
        // A 300x300 QR matrix is drawn black on a white 360x640 frame at x offset 30 and y offset
        // 170, which are (360-300)/2 and (640-300)/2, so the code sits in the middle of the frame.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val pixels = IntArray(360 * 640) { Color.WHITE }
        for (y in 0 until 300) for (x in 0 until 300) if (matrix[x, y]) pixels[(170 + y) * 360 + 30 + x] = Color.BLACK
        // The camera yields this frame, so the scanner has a known image to decode.
        ProcessCameraProvider.scene = Bitmap.createBitmap(pixels, 360, 640, Bitmap.Config.ARGB_8888)

        // Type 4 shows scanner_view in place of the plain preview.
        val cam = camera(Intent().putExtra("contentType", 4))
        assertEquals(View.VISIBLE, cam.findViewById<View>(R.id.scanner_view).visibility)
        // Each poll also advances the main looper's clock by 100 ms, so work posted with a delay
        // gets to run; 10 s allows for several rounds.
        waitFor(10000) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            shadowOf(cam).peekNextStartedActivity() != null
        }
        val submit = shadowOf(cam).nextStartedActivity
        // The decoded text travels in the Photo's scanResult, not in its images.
        assertEquals(text, submit.getParcelableExtra<Photo>("photos")!!.scanResult)
        val page = start(PhotoSubmitActivity::class.java, submit)
        assertEquals(text, page.findViewById<TextView>(R.id.tv_scan_result).text.toString())
        tap(page.findViewById(R.id.tv_confirm))
        waitFor { shadowOf(page).resultCode == 999 } // after the scan is stored
        // As for documents, a 999 delivered back finishes the camera.
        shadowOf(cam).receiveResult(submit, 999, shadowOf(page).resultIntent)
        assertTrue(cam.isFinishing)
    }

    @Test
    fun albumPickCopiesChosenImagesAndCameraOpensSubmit() {
        // Three album images are listed in the Gallery provider before the camera opens.
        val files = albumImages(3)
        val cam = camera(Intent().putExtra("contentType", 0))
        // The album button starts the picker for a result with request code 700.
        tap(cam.findViewById(R.id.album_button))
        val pick = shadowOf(cam).nextStartedActivityForResult
        assertEquals(700, pick.requestCode)
        val picker = start(PhotoPickerActivity::class.java, pick.intent)
        // Next with nothing chosen only shows a toast and keeps the picker open.
        tap(picker.findViewById(R.id.tv_next_step))
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
        val album = picker.findViewById<RecyclerView>(R.id.rv_photo_album)
        (0..2).forEach { item(album, it, R.id.iv_choose).performClick() }
        // The counter follows the three picks.
        assertEquals("已选择图片3张", picker.findViewById<TextView>(R.id.tv_selector_number).text.toString())
        tap(picker.findViewById(R.id.tv_next_step))
        waitFor { picker.isFinishing }
        // The picker answers 701 with copies of the chosen files.
        assertEquals(701, shadowOf(picker).resultCode)
        val copies = shadowOf(picker).resultIntent.getParcelableExtra<Photo>("photos")!!.images
        // None of the returned paths is an original, so the picker copied the gallery files rather
        // than pointing at them.
        assertTrue(copies.none { it in files.map(File::getPath) })
        assertEquals(files.map { it.length() }, copies.map { File(it).length() }) // each copy kept, none overwritten

        // Given 701, a camera that is not retaking goes on to the submit screen with exactly those
        // copies.
        shadowOf(cam).receiveResult(pick.intent, 701, shadowOf(picker).resultIntent)
        val submit = shadowOf(cam).nextStartedActivity
        assertEquals(PhotoSubmitActivity::class.java.name, submit.component!!.className)
        assertEquals(copies, submit.getParcelableExtra<Photo>("photos")!!.images)
    }

    @Test
    fun albumLimitsSingleChoiceAndRetakeReturns601() {
        albumImages(3)
        // A retake with one slot: isagin 1 and isSelectorqNumber 1.
        val retake = camera(Intent().putExtra("contentType", 0).putExtra("isagin", 1).putExtra("isSelectorqNumber", 1))
        tap(retake.findViewById(R.id.album_button))
        val pick = shadowOf(retake).nextStartedActivityForResult
        val picker = start(PhotoPickerActivity::class.java, pick.intent)
        val album = picker.findViewById<RecyclerView>(R.id.rv_photo_album)
        item(album, 0, R.id.iv_choose).performClick()
        // A second pick beyond the one-slot limit is refused with a toast, and the count stays at
        // 1.
        item(album, 1, R.id.iv_choose).performClick()
        assertEquals("最多支持选择1张", ShadowToast.getTextOfLatestToast())
        assertEquals("已选择图片1张", picker.findViewById<TextView>(R.id.tv_selector_number).text.toString())
        tap(picker.findViewById(R.id.tv_next_step))
        waitFor { picker.isFinishing }
        // In retake mode the camera does not open the submit screen on 701. It passes the single
        // image back with 601 and finishes.
        shadowOf(retake).receiveResult(pick.intent, 701, shadowOf(picker).resultIntent)
        assertEquals(601, shadowOf(retake).resultCode)
        assertEquals(1, shadowOf(retake).resultIntent.getParcelableExtra<Photo>("photos")!!.images.size)
        assertTrue(retake.isFinishing)

        // QR scan (type 4) picks one image only: a second pick replaces the first
        val qr = start(PhotoPickerActivity::class.java, Intent(app, PhotoPickerActivity::class.java).putExtra("contentType", 4))
        val list = qr.findViewById<RecyclerView>(R.id.rv_photo_album)
        item(list, 0, R.id.iv_choose).performClick()
        item(list, 2, R.id.iv_choose).performClick()
        assertEquals("已选择图片1张", qr.findViewById<TextView>(R.id.tv_selector_number).text.toString())
        tap(qr.findViewById(R.id.tv_next_step))
        waitFor { qr.isFinishing }
        assertEquals(1, shadowOf(qr).resultIntent.getParcelableExtra<Photo>("photos")!!.images.size)
    }

    /**
     * ShadowPdfDocument is installed for this test so that the export writes a PDF file the test
     * can read back.
     */
    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun submitShowsPagesCropsExportsAndRetakes() {
        val pages = albumImages(2).map { it.path }
        // A two-image document of type 0, as the camera would hand it over.
        val intent = Intent(app, PhotoSubmitActivity::class.java).putExtra("contentType", 0)
            .putExtra("photos", Photo(ArrayList(pages), "文档扫描", "文档扫描1", "", 0, 1L))
        val page = start(PhotoSubmitActivity::class.java, intent)
        assertEquals(2, page.findViewById<ViewPager2>(R.id.imgs_viewpager).adapter!!.itemCount)
        // The title shows the current page over the page count, 1/2 for the first of two.
        assertEquals("1/2", page.findViewById<TextView>(R.id.tv_title).text.toString())

        // The first crop tap opens the crop frame. The second applies it, writing a new file that
        // takes the first page's place.
        tap(page.findViewById(R.id.tv_crop))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.fl_crop).visibility)
        tap(page.findViewById(R.id.tv_crop))
        val cropped = page.photo!!.images[0]
        assertNotEquals(pages[0], cropped)
        assertTrue(File(cropped).length() > 0)

        // Export asks for a name. The file is saved in FileUtil.saveDirectory as that name
        // followed by an underscore, ending in .pdf.
        tap(page.findViewById(R.id.tv_export))
        val export = ShadowDialog.getLatestDialog()
        export.findViewById<EditText>(R.id.et_export_name).setText("合同")
        export.findViewById<View>(R.id.tv_export_confirm).performClick()
        assertEquals("导出成功!", ShadowToast.getTextOfLatestToast())
        // The started activity is a chooser wrapping an ACTION_VIEW intent, whose data ends in the
        // PDF's file name.
        val open = shadowOf(page).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, open.action)
        val pdf = FileUtil.saveDirectory().listFiles()!!.single { it.name.startsWith("合同_") && it.name.endsWith(".pdf") }
        // /Count 2 is the page count of a two-page PDF, one page per image.
        assertTrue(pdf.readText().startsWith("%PDF") && "/Count 2" in pdf.readText())
        assertEquals(pdf.name, open.data!!.lastPathSegment)

        // Retake asks for confirmation, then starts the camera for a result with request code 600.
        tap(page.findViewById(R.id.tv_retake))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        val again = shadowOf(page).nextStartedActivityForResult
        assertEquals(600, again.requestCode)
        // The recorded intent is started as the camera itself. One shot ends it with 601 and a
        // single image.
        val cam = camera(again.intent)
        tap(cam.findViewById(R.id.take_photo_button))
        waitFor { cam.isFinishing }
        assertEquals(601, shadowOf(cam).resultCode)
        shadowOf(page).receiveResult(again.intent, 601, shadowOf(cam).resultIntent)
        val shot = shadowOf(cam).resultIntent.getParcelableExtra<Photo>("photos")!!.images.single()
        // Delivering 601 replaces the current page, index 0, with the new shot and keeps page 2.
        assertEquals(listOf(shot, pages[1]), page.photo!!.images)

        // Confirm answers 999 with the edited page list.
        tap(page.findViewById(R.id.tv_confirm))
        assertEquals(999, shadowOf(page).resultCode)
        assertEquals(listOf(shot, pages[1]), shadowOf(page).resultIntent.getParcelableExtra<Photo>("photos")!!.images)

        // opened from a document's detail to edit it, confirm answers 1009
        val edit = start(PhotoSubmitActivity::class.java, Intent(intent).putExtra("isEdit", true))
        tap(edit.findViewById(R.id.tv_confirm))
        assertEquals(1009, shadowOf(edit).resultCode)
    }

    @Test
    fun landmarkShotAndCarPhotoAreRecognisedOnConfirm() {
        // Recognition needs both account keys in Prefs; recognitionWithoutAccountKeysFailsAndStays
        // covers the case without them.
        Prefs.put("baidu_ak", "ak")
        Prefs.put("baidu_sk", "sk")
        // A plain red 200x300 frame; the expected answer names its colour and its size.
        ProcessCameraProvider.scene = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val cam = camera(Intent().putExtra("contentType", 8))
        // Type 8 hands over after a single shot.
        val submit = shootAndSubmit(cam)
        val page = start(PhotoSubmitActivity::class.java, submit)
        tap(page.findViewById(R.id.tv_confirm))
        // The answer arrives in an AlertDialog after background work, so the dialog is polled for.
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("红色建筑 200x300", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Accepting the answer stores it, and the screen returns 999 with the answer as
        // scanResult.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(page).resultCode == 999 } // after the result is stored
        assertEquals("红色建筑 200x300", shadowOf(page).resultIntent.getParcelableExtra<Photo>("photos")!!.scanResult)
        shadowOf(cam).receiveResult(submit, 999, shadowOf(page).resultIntent)
        assertTrue(cam.isFinishing)

        // car model (type 9) from a blue, upright album photo: the answer is worked out from the photo
        val car = start(PhotoSubmitActivity::class.java, Intent(app, PhotoSubmitActivity::class.java)
            .putExtra("contentType", 9).putExtra("photos", Photo(arrayListOf(albumImages(1)[0].path), "车型识别", "车型识别1", "", 0, 2L)))
        // The album's first image is 40x60 in rgb(0, 90, 200), blue and taller than wide, and the
        // expected answer follows from that.
        tap(car.findViewById(R.id.tv_confirm))
        // The earlier landmark dialog may still be the latest, so the wait is for a different
        // dialog.
        waitFor { ShadowDialog.getLatestDialog() !== dialog }
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.startsWith("蓝色越野车 "))
    }

    @Test
    fun textShotIsExtractedShownAndSaved() {
        Prefs.put("baidu_ak", "ak")
        Prefs.put("baidu_sk", "sk")
        // The text frame is drawn with AWT: black bold HELLO at size 80 on a white 600x300 image.
        // Its pixels are then copied row by row, with a scan width of 600, into an ARGB bitmap.
        val text = java.awt.image.BufferedImage(600, 300, java.awt.image.BufferedImage.TYPE_INT_RGB)
        text.createGraphics().apply {
            color = java.awt.Color.WHITE; fillRect(0, 0, 600, 300)
            color = java.awt.Color.BLACK; font = java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 80)
            drawString("HELLO", 60, 190); dispose()
        }
        ProcessCameraProvider.scene = Bitmap.createBitmap(text.getRGB(0, 0, 600, 300, null, 0, 600), 600, 300, Bitmap.Config.ARGB_8888)
        // Type 2 without multi mode switched on, so one shot hands over.
        val cam = camera(Intent().putExtra("contentType", 2))
        val submit = shootAndSubmit(cam)
        val page = start(PhotoSubmitActivity::class.java, submit)
        tap(page.findViewById(R.id.tv_confirm))
        // Text extraction can take long, so this wait allows 15 s for the PhotoTextDialog
        // fragment.
        waitFor(15000) { page.supportFragmentManager.fragments.any { it is PhotoTextDialog } }
        val dialog = page.supportFragmentManager.fragments.single { it is PhotoTextDialog }.requireView()
        assertEquals("HELLO", dialog.findViewById<EditText>(R.id.et_content).text.toString())
        // Completing the dialog stores the document and finishes the submit screen with 999.
        dialog.findViewById<View>(R.id.ly_complte).performClick()
        waitFor { page.isFinishing }
        assertEquals(999, shadowOf(page).resultCode)
        assertEquals("HELLO", shadowOf(page).resultIntent.getParcelableExtra<Photo>("photos")!!.scanResult)
        // Exactly one document is stored: type 2, with the extracted text as its label.
        val doc = Docs.stored().single()
        assertEquals(2, doc.type)
        assertEquals("HELLO", doc.label)
        shadowOf(cam).receiveResult(submit, 999, shadowOf(page).resultIntent)
        assertTrue(cam.isFinishing)
    }

    @Test
    fun recognitionWithoutAccountKeysFailsAndStays() {
        // No keys are put in Prefs here, so recognising type 3 fails with a toast and the screen
        // stays open.
        val image = albumImages(1)[0].path
        val page = start(PhotoSubmitActivity::class.java, Intent(app, PhotoSubmitActivity::class.java)
            .putExtra("contentType", 3).putExtra("photos", Photo(arrayListOf(image), "红酒识别", "红酒识别1", "", 0, 1L)))
        tap(page.findViewById(R.id.tv_confirm))
        waitFor { ShadowToast.getTextOfLatestToast() == "识别失败" }
        assertFalse(page.isFinishing)
    }

    @Test
    fun shutterAsksForTheCameraAndShootsOnceGranted() {
        // Started without the camera helper, so CAMERA is not granted yet.
        val cam = start(CameraActivity::class.java, Intent(app, CameraActivity::class.java).putExtra("contentType", 0))
        tap(cam.findViewById(R.id.take_photo_button))
        // The shutter asks for CAMERA instead of shooting.
        val asked = shadowOf(cam).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        shadowOf(cam).clearNextStartedActivities() // the system's permission screen
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The grant is given to the app first, then the permission result is delivered by hand,
        // because Robolectric shows no permission dialog.
        cam.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        ShadowLooper.idleMainLooper() // the camera binds
        assertEquals(PhotoSubmitActivity::class.java.name, shootAndSubmit(cam).component!!.className)
    }

    private fun camera(extras: Intent): CameraActivity {
        // Granting CAMERA before the start lets the camera bind at once, without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        return start(CameraActivity::class.java, Intent(app, CameraActivity::class.java).putExtras(extras))
    }

    /** Takes the shot that completes the capture; returns the intent the camera opens with it. */
    private fun shootAndSubmit(cam: CameraActivity): Intent {
        tap(cam.findViewById(R.id.take_photo_button))
        waitFor { shadowOf(cam).peekNextStartedActivity() != null }
        return shadowOf(cam).nextStartedActivity
    }

    /** Takes one shot in multi mode and waits until the counter shows [count]. */
    private fun shoot(cam: CameraActivity, count: String) {
        tap(cam.findViewById(R.id.take_photo_button))
        waitFor { cam.findViewById<TextView>(R.id.tv_phone_number).text.toString() == count }
    }

    /** Writes [n] images into the device's picture folder and lists them in the MediaStore. */
    private fun albumImages(n: Int): List<File> {
        // The files go under DCIM in the app's external files dir. Each index gives a different
        // size and colour: i = 1, for example, is 50x60 in rgb(80, 90, 200).
        val dir = File(app.getExternalFilesDir(null), "DCIM").apply { mkdirs() }
        val files = (0 until n).map { i ->
            File(dir, "IMG_$i.jpg").also { f ->
                FileOutputStream(f).use {
                    Bitmap.createBitmap(40 + i * 10, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(i * 80, 90, 200)) }
                        .compress(Bitmap.CompressFormat.JPEG, 90, it)
                }
            }
        }
        // Gallery.paths is static, so it is reset before each listing.
        Gallery.paths.clear()
        Gallery.paths.addAll(files.map { it.path })
        // Registering Gallery under the media authority sends MediaStore image queries to it.
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        return files
    }

    /**
     * setup takes the activity through create, start, resume and visible, so its views exist on
     * return.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get()


    /** The view [id] of list row [position], after laying the list out. */
    private fun item(list: RecyclerView, position: Int, id: Int): View {
        // A RecyclerView has no view holders until it is measured and laid out. An exact 1080x1920
        // gives room for the rows used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // The !! throws if the position was not laid out.
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }
}
