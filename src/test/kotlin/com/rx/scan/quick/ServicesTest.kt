/*
 * Covers the feedback screen and the view models that Koin resolves for a DisplayActivity. The
 * feedback test checks the input rules, submits to a local test server, then reads that server's
 * JSON listing back to find the stored record. The CameraViewModel tests call a method and then
 * wait on the LiveData it fills, because every call completes later; the tag passed to each write
 * comes back in `keyEvent`, which shows which write finished. The recognition test pairs each call
 * with its result LiveData so that failed calls can be checked against earlier values.
 */
package com.rx.scan.quick

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.elvoro.klkdfd.ui.display.DisplayActivity
import com.elvoro.photo.ui.FeedbackActivity
import com.google.gson.Gson
import com.teltanix.rertyh.AppViewModel
import com.teltanix.rertyh.CameraViewModel
import com.teltanix.rertyh.FeedbackViewModel
import com.teltanix.rertyh.HomeViewModel
import com.teltanix.rertyh.InstallAppViewModel
import com.teltanix.rertyh.MainViewModel
import common.net.util.ApiClient
import data.db.bean.FileItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.net.URL

class ServicesTest : AppTest() {
    /**
     * Each call builds a new activity, so every test gets its own activity-scoped view model.
     */
    private fun cameraViewModel() =
        Robolectric.buildActivity(DisplayActivity::class.java).setup().get().getViewModel(clazz = CameraViewModel::class)

    @Test
    fun feedbackChecksInputSubmitsToTheServerAndCloses() {
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java, Intent().putExtra("feedbackTitle", "投诉举报")).setup().get()
        assertEquals("投诉举报", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        val idea = screen.findViewById<EditText>(R.id.et_idea)
        val phone = screen.findViewById<EditText>(R.id.et_phone)
        val commit = screen.findViewById<View>(R.id.tv_commit)
        idea.setText("字".repeat(200))
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())
        // At 200 characters the counter reads 200/200 and the limit toast appears.
        assertEquals("200/200", screen.findViewById<TextView>(R.id.tv_number).text.toString())

        // This choice is submitted as `feedbackType` 3, which is checked as 3.0 below because Gson
        // reads JSON numbers into a Map as Double.
        screen.findViewById<RadioButton>(R.id.rb_gz).isChecked = true
        // Ten digits fail the phone check; the eleven-digit number below passes it.
        phone.setText("1380013800")
        commit.performClick()
        assertEquals("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801", ShadowToast.getTextOfLatestToast())
        phone.setText("13800138000")
        // Content of only spaces is rejected even with a valid phone, and the screen stays open.
        idea.setText("   ")
        commit.performClick()
        assertEquals("\u53cd\u9988\u5185\u5bb9\u6216\u8005\u8054\u7cfb\u4eba\u4e0d\u80fd\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        // The time part makes the content unique, so `single` below finds only this submission
        // among any others the server already holds.
        val content = "  扫描很好用 ${System.nanoTime()} "
        idea.setText(content)
        // The counter counts the trimmed length, not the raw text with its spaces.
        assertEquals("${content.trim().length}/200", screen.findViewById<TextView>(R.id.tv_number).text.toString())
        commit.performClick()
        waitFor { screen.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        val stored = Gson().fromJson(URL("http://127.0.0.1:8765/api/feedback").readText(), Map::class.java)["data"] as List<*>
        // Matched on the trimmed text, because that is what the screen submits.
        val mine = stored.map { it as Map<*, *> }.single { it["content"] == content.trim() }
        assertEquals("13800138000", mine["contactInformation"])
        assertEquals(3.0, mine["feedbackType"])
        assertEquals("1.0.0", mine["appVersion"])

        // contact dialog copies the QQ number
        val again = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Without the title extra, the screen falls back to its default title.
        assertEquals("意见反馈", again.findViewById<TextView>(R.id.tv_title).text.toString())
        again.findViewById<View>(R.id.tv_lxkf).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_copy).performClick()
        val clip = (again.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("100000000", clip.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fileRecordsInsertQueryUpdateAndDelete() {
        val vm = cameraViewModel()
        // `images` holds a JSON array of page paths, returned unchanged by the query below.
        val item = FileItem().apply { name = "合同"; type = 0; typeName = "文档扫描"; images = "[\"/p/1.jpg\"]"; time = 5L }
        // The second argument is echoed into `keyEvent` when the write completes, which is what
        // each wait below keys on.
        vm.insertFile(item, "insert")
        waitFor { vm.keyEvent.value == "insert" }
        assertNotNull(vm.timestamp.value)
        vm.queryFileList()
        waitFor { vm.fileList.value != null }
        assertEquals(listOf("合同"), vm.fileList.value!!.map { it.name })
        assertEquals("[\"/p/1.jpg\"]", vm.fileList.value!![0].images)

        item.name = "合同（改）"
        vm.updateFile(item, "update")
        waitFor { vm.keyEvent.value == "update" }
        vm.queryFile(item.id)
        waitFor { vm.selectedPhoto.value != null }
        assertEquals("合同（改）", vm.selectedPhoto.value!!.name)

        vm.deleteFile(item, "delete")
        waitFor { vm.keyEvent.value == "delete" }
        vm.queryFileList()
        // Once the row is deleted, the query yields an empty list instead of null.
        waitFor { vm.fileList.value!!.isEmpty() }
    }

    @Test
    fun cardTypesAndFunctionNames() {
        val vm = cameraViewModel()
        vm.getCardType()
        waitFor { vm.cardTypes.value != null }
        val types = vm.cardTypes.value!!
        // Nine card types come back, with only the first one marked checked.
        assertEquals(9, types.size)
        assertEquals("银行卡", types[0].type)
        assertEquals(listOf(true) + List(8) { false }, types.map { it.checked })

        vm.queryFilesPage(0, 2)
        waitFor { vm.fileNames.value != null }
        // An entry can be an empty string; the list is compared as returned.
        assertEquals(listOf("文档扫描", "", "文字提取"), vm.fileNames.value)
        vm.queryFilesPage(1, 2)
        waitFor { vm.fileNames.value!!.size == 1 }
        assertEquals(listOf("文字提取"), vm.fileNames.value)
        vm.queryFilesPage(1, 9)
        // A page past the data gives an empty list, not null; a null here would make the `!!` in
        // the wait throw.
        waitFor { vm.fileNames.value!!.isEmpty() }
    }

    @Test
    fun recognitionFillsResultsOnSuccessOnly() {
        val vm = cameraViewModel()
        // A token from the service is needed so the first round of calls succeeds.
        val token = runBlocking { ApiClient(2).getService().getToken("ak", "sk").access_token }
        // A small solid-colour PNG, Base64-encoded without line breaks, serves as the image
        // parameter.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 40, 40)) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Builds a new map for each call, so no two requests share one mutable map.
        val body = { hashMapOf("image" to Base64.encodeToString(png, Base64.NO_WRAP)) }
        // Calls and results are listed in the same order, so index i in one list pairs with index
        // i in the other.
        val calls = listOf(vm::redWine, vm::carQuality, vm::locationIdenty, vm::carIdenty, vm::sealIdenty)
        val results = listOf(vm.redWineResult, vm.carQualityResult, vm.locationIdentyResult, vm.carIdentyResult, vm.sealIdentyResult)
        calls.forEach { it(token, body()) }
        waitFor { results.all { it.value != null } }
        val before = results.map { it.value }
        // The same calls with a bad token; each returns a handle that is waited on until it
        // completes.
        val failed = calls.map { it("not-a-token", body()) }
        waitFor { failed.all { it.isCompleted } }
        // `assertSame` shows that a failed call leaves the earlier result object in place, neither
        // replaced nor cleared.
        results.zip(before).forEach { (now, was) -> assertSame(was, now.value) }
    }

    @Test
    fun everyViewModelResolves() {
        val screen = Robolectric.buildActivity(DisplayActivity::class.java).setup().get()
        listOf(MainViewModel::class, AppViewModel::class, InstallAppViewModel::class, HomeViewModel::class,
            CameraViewModel::class, FeedbackViewModel::class).forEach {
            // Each class must resolve through Koin to an instance of that class.
            assertTrue(it.isInstance(screen.getViewModel(clazz = it)))
        }
    }
}
