/*
 * Shows each of the app's dialog classes over a plain Robolectric activity, clicks its buttons
 * with the inherited `tap` helper, and checks labels, visibility, listener call counts and whether
 * the dialog or its host closed afterward. Every test builds its dialogs on the same lazily
 * created `host`. Views are looked up through the `text` extension, and tests that depend on each
 * other's side effects keep a fixed order inside one method. The last test checks how
 * `CornerShape` lays out its `corners` list when an `EdgeTreatment` is or is not passed.
 */
package com.rx.scan.quick

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.shape.corner.CornerShape
import app.shape.corner.Distance
import app.shape.corner.EdgeTreatment
import app.ui.dialog.AgeSelectDialog
import app.ui.dialog.CancelDialog
import app.ui.dialog.LoadingDialog
import app.ui.dialog.SuccessDialog
import app.ui.dialog2.ConfirmDialog
import app.ui.dialog2.LogoutDialog
import com.welbeno.camera.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

class DialogsTest : AppTest() {
    /**
     * Created and set up on first use, then shared by every dialog in the same test; JUnit makes a
     * new test instance per method, so each test gets its own activity.
     */
    private val host: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }


    private fun android.app.Dialog.text(id: Int) = findViewById<TextView>(id)

    @Test
    fun confirmDialogAsCameraAndListsUseIt() {
        // the card guide: no title, no cancel, own confirm label
        var confirmed = 0
        // The empty title and the `false` flag are what the two GONE checks below rely on; the
        // fifth argument replaces the default confirm label.
        val guide = ConfirmDialog(host, "", "与打印A4纸扫描相同，可直接用于开户申请、事务办理", false, "开始制作")
        guide.setConfirmListener(object : ConfirmDialog.ConfirmListener { override fun onClick() { confirmed++ } })
        guide.show()
        assertEquals(View.GONE, guide.text(R.id.tv_title).visibility)
        assertEquals(View.GONE, guide.text(R.id.tv_cancle).visibility)
        assertEquals("开始制作", guide.text(R.id.tv_confirm).text.toString())
        // A confirm click both calls the listener and dismisses the dialog, as the next two
        // assertions show.
        tap(guide.text(R.id.tv_confirm))
        assertEquals(1, confirmed)
        assertFalse(guide.isShowing)

        // the back/delete confirmation: cancel tells its listener, content is set again after show
        var cancelled = 0
        // The three-argument form keeps the default confirm label, which is checked against the
        // literal below.
        val ask = ConfirmDialog(host, "提示", "切换将放弃已拍摄页面，确定切换吗？")
        ask.setConfirmListener(object : ConfirmDialog.ConfirmListener { override fun onClick() { confirmed++ } })
        ask.setCancelListener(object : ConfirmDialog.CancelListener { override fun onClick() { cancelled++ } })
        ask.show()
        // Called after `show()`, so the assertion proves the text is replaced on the visible view
        // rather than only stored for the next show.
        ask.setContent("返回将放弃已拍摄页面，确认返回吗？")
        assertEquals("提示", ask.text(R.id.tv_title).text.toString())
        assertEquals("返回将放弃已拍摄页面，确认返回吗？", ask.text(R.id.tv_content).text.toString())
        assertEquals("确定", ask.text(R.id.tv_confirm).text.toString())
        tap(ask.text(R.id.tv_cancle))
        // `confirmed` is still 1 from the guide dialog, so this pair shows that cancel ran only
        // the cancel listener.
        assertEquals(1 to 1, confirmed to cancelled)
        assertFalse(ask.isShowing)
    }

    @Test
    fun logoutDialogBothTypes() {
        var logouts = 0
        val listener = object : LogoutDialog.LogoutListener { override fun onClick() { logouts++ } }
        // Type 0 gives the first title and label pair below; its cancel button closes the dialog
        // without calling the logout listener, so `logouts` stays 0.
        val warn = LogoutDialog(host, 0).apply { setLogoutListener(listener); show() }
        assertEquals("注销提示", warn.text(R.id.tv_title).text.toString())
        assertEquals("注销", warn.text(R.id.tv_sure).text.toString())
        assertTrue(warn.text(R.id.tv_content).text.toString().contains("不可恢复的操作"))
        tap(warn.text(R.id.tv_cancel))
        assertFalse(warn.isShowing)
        assertEquals(0, logouts)

        // Type 1 reuses the same listener, so the count of 1 below comes from this dialog's sure
        // button alone.
        val last = LogoutDialog(host, 1).apply { setLogoutListener(listener); show() }
        assertEquals("确认注销", last.text(R.id.tv_title).text.toString())
        assertEquals("确定", last.text(R.id.tv_sure).text.toString())
        assertTrue(last.text(R.id.tv_content).text.toString().contains("彻底删除你的相关信息"))
        tap(last.text(R.id.tv_sure))
        assertEquals(1, logouts)
        assertFalse(last.isShowing)
    }

    @Test
    fun cancelSuccessAndLoadingDialogs() {
        val cancel = CancelDialog(host).apply { show() }
        tap(cancel.findViewById(R.id.bt_cancle))
        assertFalse(cancel.isShowing)
        // Checked before SuccessDialog runs, because confirming that dialog finishes `host` and
        // would make this assertion fail if the order were swapped.
        assertFalse(host.isFinishing)

        val loading = LoadingDialog(host).apply { show() }
        assertTrue(loading.findViewById<View>(R.id.pb_progress) != null)
        // The back press is swallowed: the dialog stays up until `dismiss()` is called directly.
        loading.onBackPressed()
        assertTrue(loading.isShowing)
        loading.dismiss()
        assertFalse(loading.isShowing)

        // FolderManageActivity shows it after saving: confirming closes the screen too
        val success = SuccessDialog(host).apply { show() }
        tap(success.findViewById(R.id.tv_successfully_saved_sure))
        assertFalse(success.isShowing)
        // Unlike the cancel dialog, confirming here finishes the host activity as well.
        assertTrue(host.isFinishing)
    }

    @Test
    fun ageSelectDialogReportsPickedAge() {
        val picked = mutableListOf<Int>()
        var cancels = 0
        // One instance is shown four times with one listener, so `picked` and `cancels` accumulate
        // across all the confirms below.
        val dialog = AgeSelectDialog(host)
        dialog.setListener(object : AgeSelectDialog.OnAgeSelectListener {
            override fun onSelect(age: Int) { picked += age }
            override fun cancel() { cancels++ }
        })
        dialog.show()
        // Confirming with the wheel untouched adds the first value of the expected list below (5).
        tap(dialog.findViewById(R.id.tv_age_select_sure))
        assertFalse(dialog.isShowing)

        dialog.show()   // PhotoPickActivity reuses it
        // Lets queued main-thread work run so the wheel's rows have measured heights before one is
        // read.
        ShadowLooper.idleMainLooper()
        val wheel = dialog.findViewById<WheelView>(R.id.scroll_age_select_age)
        // Scrolls by exactly one row height, taken from the second row inside the wheel's first
        // child; this confirm adds 70 to `picked`.
        wheel.scrollTo(0, (wheel.getChildAt(0) as ViewGroup).getChildAt(1).height)   // the user scrolls one row down
        tap(dialog.findViewById(R.id.tv_age_select_sure))
        assertEquals(listOf(5, 70), picked)
        dialog.show()
        // `selectAge` takes the age value itself, so confirming reports 5 again whatever the wheel
        // showed before.
        dialog.selectAge(5)   // an age, not a wheel row
        tap(dialog.findViewById(R.id.tv_age_select_sure))
        assertEquals(listOf(5, 70, 5), picked)

        dialog.show()
        // Cancel calls only `cancel()` on the listener and adds nothing to `picked`.
        tap(dialog.findViewById(R.id.tv_age_select_cancel))
        assertEquals(1, cancels)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cornerShapeKeepsCornersInOrder() {
        val edge = EdgeTreatment()
        // Anonymous subclasses expose the inherited `corners` as a new list, so the test can read
        // it without changing it.
        val plain = object : CornerShape(1f, 2f, 3f) { val parts get() = corners.toList() }
        val edged = object : CornerShape(1f, 2f, 3f, edge) { val parts get() = corners.toList() }
        // Without an edge treatment, each float becomes a `Distance` entry in the order passed: 1,
        // 2, 3.
        assertEquals(listOf(1f, 2f, 3f), plain.parts.map { (it as Distance).size })
        // Passing the treatment appends it as a fourth entry; `===` checks that it is the same
        // object, not a copy.
        assertEquals(4, edged.parts.size)
        assertTrue(edged.parts.last() === edge)
    }
}
