/*
 * Drives the launch path in Robolectric. SplashActivity shows a consent dialog; agreeing stores
 * consent, keys and agreement addresses in Prefs and, once 3 s of looper time pass, starts
 * MainActivity, while disagreeing finishes the splash and starts nothing. Later tests start
 * MainActivity and the settings screen (ReportActivity) directly to check tabs, home tiles,
 * agreement links and account cancellation. State is checked through PrivacyState and Prefs, the
 * same stores the launched code reads and writes.
 */
package com.rx.scan.quick

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.camera.ui.CameraActivity
import com.elvoro.klkdfd.photodetail.HomeFragment
import com.elvoro.klkdfd.ui.display.DisplayActivity
import com.elvoro.photo.ui.DocumentListFragment
import com.elvoro.photo.ui.FeedbackActivity
import com.elvoro.photo.ui.ReportActivity
import com.module.main.MainActivity
import com.rx.scan.quick.ui.splash.SplashActivity
import com.welbeno.camera.ComicCameraActivity
import common.config.util.PrivacyState
import common.data.prefs.Prefs
import common.web.util.browser.WebPageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class StartTest : AppTest() {
    /**
     * Prefs keys holding the agreement addresses, in the order matched by the served ids 1, 2, 7,
     * 8 and by the fixed baidu list.
     */
    private val agreementKeys = listOf("privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement")

    /**
     * setup() takes the activity through create, start and resume and returns the live instance.
     */
    private fun launchSplash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()


    @Test
    fun firstLaunchAgreeStoresConsentKeysAndOpensMain() {
        val splash = launchSplash()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_agree).performClick()
        assertTrue(PrivacyState.isAgreed())
        // The keys are written by the agree tap itself, before any looper time passes.
        assertEquals("local-baidu-ak", Prefs.getString("baidu_ak"))
        // Advances the main looper clock 3 s so the splash's delayed start of the next screen can
        // run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun disagreeFinishesAndAsksAgainButAfterAgreeLaterLaunchSkipsDialog() {
        val first = launchSplash()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_disagree).performClick()
        assertTrue(first.isFinishing)
        assertFalse(PrivacyState.isAgreed())
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // Even after the delay nothing is started, so disagreeing leaves no pending start behind.
        assertNull(shadowOf(first).nextStartedActivity)

        // Consent was not stored, so a new splash asks again.
        launchSplash()
        val second = ShadowDialog.getLatestDialog()
        assertTrue(second.isShowing)
        second.findViewById<View>(R.id.tv_agree).performClick()
        assertEquals("local-huoshan-sk", Prefs.getString("huoshan_sk"))

        val later = launchSplash()
        // Still only the two earlier dialogs: the launch after agreeing shows none.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
    }

    @Test
    fun apiChannelStoresServedAddressesOpenedByConsentDialogAndSettings() {
        val splash = launchSplash()
        // Addresses arrive asynchronously on this channel, so the test waits until all four keys
        // are set.
        waitFor { agreementKeys.all { Prefs.getString(it) != null } }
        // A local server on port 8765 serves pages 1, 2, 7 and 8, which map in order onto
        // agreementKeys.
        val served = listOf(1, 2, 7, 8).map { "http://127.0.0.1:8765/agreement/$it.html" }
        assertEquals(served, agreementKeys.map { Prefs.getString(it) })

        // the consent dialog: tap 《隐私政策》 in its text
        val content = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content)
        val text = content.text as Spanned
        // Finds the clickable span whose covered text is exactly 《隐私政策》; first throws if no span
        // matches.
        val span = text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == "《隐私政策》" }
        span.onClick(content)
        val page = shadowOf(splash).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, page.component!!.className)
        val web = Robolectric.buildActivity(WebPageActivity::class.java, page).setup().get()
        assertEquals("《隐私政策》", web.findViewById<TextView>(R.id.tv_title).text.toString())
        // The web page loads the address stored under privacy_agreement, the first key.
        assertEquals(served[0], shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        // the settings screen
        val settings = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.tv_sdk_list_agreement).performClick()
        val sdk = shadowOf(settings).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, sdk.component!!.className)
        // served[2] is the address stored under sdk_list_agreement.
        assertEquals(served[2], sdk.getStringExtra("url"))
    }

    @Test
    fun baiduChannelStoresFixedAddresses() {
        val app = RuntimeEnvironment.getApplication()
        // Writes CHANNEL into the app's manifest meta-data before launch, so the splash runs as
        // the baidu channel.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("CHANNEL", "baidu") }
        launchSplash()
        // In this channel each address is this fixed base plus a per-agreement file name, present
        // right after launch without waiting.
        val base = "https://h5.scanapp.example/protocol-config/demoapp/"
        assertEquals(
            listOf("207b788e4e1d446588801d25b1d3e27a", "0b8e708284b140a69110b82243759ae7",
                "422d7ea39afe448898c771c2d5652ef5", "30e43258fc7541edb9b37721a28d9364").map { "$base$it.html" },
            agreementKeys.map { Prefs.getString(it) })
    }

    @Test
    fun mainTabsSwitchFragmentsAndHomeTilesOpenTheirScreens() {
        // MainActivity is built directly, with the tag extra, rather than reached through the
        // splash.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("tag", "splash")).setup().get()
        val fm = main.supportFragmentManager
        val home = fm.fragments.first { it is HomeFragment }
        val docs = fm.fragments.first { it is DocumentListFragment }
        // Both fragments are already in the manager; switching tabs only changes which one is
        // visible.
        assertTrue(home.isVisible && !docs.isVisible)
        tap(main.findViewById(R.id.tv_tab_document))
        assertTrue(docs.isVisible && !home.isVisible)
        tap(main.findViewById(R.id.tv_tab_home))
        assertTrue(home.isVisible && !docs.isVisible)

        // nextStartedActivity removes the intent it returns, so each open sees only the start
        // caused by its own tap.
        fun open(id: Int): Intent {
            tap(main.findViewById(id))
            return shadowOf(main).nextStartedActivity
        }
        fun <T : Activity> assertOpens(id: Int, screen: Class<T>, key: String? = null, value: Any? = null) {
            val intent = open(id)
            assertEquals(screen.name, intent.component!!.className)
            if (key != null) assertEquals(value, intent.extras!!.get(key))
        }
        // The camera tiles differ only in the contentType extra; for example ly_ewmsm must send 4
        // and ly_dbsb 8.
        listOf(R.id.iv_wdsm to 0, R.id.iv_dzzj to 1, R.id.ly_wztq to 2, R.id.ly_ewmsm to 4, R.id.ly_dbsb to 8)
            .forEach { (id, type) -> assertOpens(id, CameraActivity::class.java, "contentType", type) }
        // The image tiles open DisplayActivity with a displayType; 23, from ly_fgzh, is the value
        // ToolsTest hands to DisplayActivity.
        listOf(R.id.ly_tpld to 10, R.id.ly_tplshf to 11, R.id.ly_fgzh to 23)
            .forEach { (id, type) -> assertOpens(id, DisplayActivity::class.java, "displayType", type) }
        assertOpens(R.id.iv_pzfy, ComicCameraActivity::class.java)
        assertOpens(R.id.tv_setting, ReportActivity::class.java)
        assertOpens(R.id.ly_report, FeedbackActivity::class.java, "feedbackTitle", "投诉举报")
        // The record-number link opens the fixed government lookup page inside WebPageActivity.
        val icp = open(R.id.tv_home_bah)
        assertEquals(WebPageActivity::class.java.name, icp.component!!.className)
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", icp.getStringExtra("url"))
    }

    /** Settings: cancelling the account asks twice, then deletes consent, keys and documents and restarts at the splash. */
    @Test
    fun settingsCancelAccountDeletesStoredUserDataAndRestarts() {
        // Seeds consent, both keys and one document so their removal can be observed.
        PrivacyState.setAgreed(true)
        listOf("baidu_ak", "huoshan_sk").forEach { Prefs.put(it, "k") }
        Docs.seed(Docs.doc("甲", 1))
        val settings = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        fun title(d: Dialog) = d.findViewById<TextView>(R.id.tv_title).text.toString()
        settings.findViewById<View>(R.id.tv_logout).performClick()
        // Cancelling the first prompt must leave everything stored.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel))
        assertTrue(PrivacyState.isAgreed() && Docs.stored().size == 1)
        settings.findViewById<View>(R.id.tv_logout).performClick()
        assertEquals("注销提示", title(ShadowDialog.getLatestDialog()))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure))
        val second = ShadowDialog.getLatestDialog()
        assertEquals("确认注销", title(second))
        // Confirming the first prompt only opens the second; nothing is deleted yet.
        assertTrue(PrivacyState.isAgreed() && Docs.stored().size == 1)
        tap(second.findViewById(R.id.tv_sure))
        assertFalse(PrivacyState.isAgreed())
        // The keys are removed rather than blanked: getString gives null for both.
        assertEquals(listOf(null, null), listOf(Prefs.getString("baidu_ak"), Prefs.getString("huoshan_sk")))
        assertTrue(Docs.stored().isEmpty())
        val splash = shadowOf(settings).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        // CLEAR_TASK makes the splash the only screen left, and the settings screen finishes
        // itself.
        assertTrue(splash.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 && settings.isFinishing)
    }
}
