/*
 * Builds the home screen's tap targets, each of which starts another screen, and triggers ad
 * loading through AdUtils. setupHomeViews looks up every view from the fragment's root view, wires
 * a click handler through ClickUtil, and wraps each launch in runAction with the host activity.
 * Most tiles go through two helpers that differ only in target activity and extra key. A shared
 * "isFirst1" Prefs flag links setupHomeViews to onResume so that one extra ad load happens into a
 * second container.
 */
package com.elvoro.klkdfd.photodetail

import common.ui.util.ClickUtil
import common.ui.util.runAction
import app.ad.util.AdUtils
import common.data.prefs.Prefs
import android.content.Intent
import android.graphics.Paint
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.rx.scan.quick.R
import com.elvoro.klkdfd.seedff.BaseFragment2
import com.camera.ui.CameraActivity
import com.welbeno.camera.ComicCameraActivity
import com.elvoro.photo.ui.FeedbackActivity
import com.elvoro.photo.ui.ReportActivity
import com.elvoro.klkdfd.ui.display.DisplayActivity
import common.web.util.browser.WebPageHelper

class HomeFragment : BaseFragment2() {
    override val layoutId: Int
        get() = R.layout.layout_home_new

    /**
     * Nothing to prepare here; all wiring happens in setupHomeViews.
     */
    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // The flag is set when the home views are set up, so the guide shows once after that
        if (Prefs.getBoolean("isFirst1")) {
            // Clearing the flag before loading means later resumes skip this block until
            // setupHomeViews sets it to true again.
            Prefs.put("isFirst1", false)
            val activity = requireActivity()
            // This is a different container from the one setupHomeViews uses, so the second load
            // fills fl_a_c rather than ll_home_top.
            val fl = requireView().findViewById<FrameLayout>(R.id.fl_a_c)
            AdUtils.loaddAdvSplashAds(activity, fl, 1)
        }
    }

    override fun setupHomeViews() {
        val activity = requireActivity()
        val homeTop = requireView().findViewById<RelativeLayout>(R.id.ll_home_top)
        // First of the two loads, into the top area; the flag set next arms the load in onResume.
        AdUtils.loaddAdvSplashAds(activity, homeTop, 1)
        Prefs.put("isFirst1", true)

        // The setting text opens ReportActivity, while the report row below opens FeedbackActivity
        // with a title extra; the labels and targets are wired exactly as shown.
        val settingView = requireView().findViewById<TextView>(R.id.tv_setting)
        ClickUtil.setOnClick(settingView) {
            val act = requireActivity()
            runAction(act) {
                startActivity(Intent(requireActivity(), ReportActivity::class.java))
            }
        }
        val reportLayout = requireView().findViewById<LinearLayout>(R.id.ly_report)
        ClickUtil.setOnClick(reportLayout) {
            val act = requireActivity()
            runAction(act) {
                startActivity(
                    Intent(
                        requireActivity(),
                        FeedbackActivity::class.java
                    ).putExtra("feedbackTitle", "投诉举报")
                )
            }
        }
        // These tiles share CameraActivity and differ only by the contentType code they pass, e.g.
        // this one sends 0 and dzzj sends 1.
        val wdsmView = requireView().findViewById<ImageView>(R.id.iv_wdsm)
        ClickUtil.setOnClick(wdsmView) {
            launchContentPage(0)
        }
        val dzzjView = requireView().findViewById<ImageView>(R.id.iv_dzzj)
        ClickUtil.setOnClick(dzzjView) {
            launchContentPage(1)
        }
        val dbsbLayout = requireView().findViewById<LinearLayout>(R.id.ly_dbsb)
        ClickUtil.setOnClick(dbsbLayout) {
            launchContentPage(8)
        }
        val wztqLayout = requireView().findViewById<LinearLayout>(R.id.ly_wztq)
        ClickUtil.setOnClick(wztqLayout) {
            launchContentPage(2)
        }
        // The only tile that opens ComicCameraActivity directly, with no extra.
        val pzfyView = requireView().findViewById<ImageView>(R.id.iv_pzfy)
        ClickUtil.setOnClick(pzfyView) {
            val act = requireActivity()
            runAction(act) {
                startActivity(Intent(requireActivity(), ComicCameraActivity::class.java))
            }
        }
        val ewmsmLayout = requireView().findViewById<LinearLayout>(R.id.ly_ewmsm)
        ClickUtil.setOnClick(ewmsmLayout) {
            launchContentPage(4)
        }
        // These three tiles go to DisplayActivity instead, each with its own displayType code,
        // e.g. 11 here.
        val tplshfLayout = requireView().findViewById<LinearLayout>(R.id.ly_tplshf)
        ClickUtil.setOnClick(tplshfLayout) {
            launchDisplayPage(11)
        }
        val fgzhLayout = requireView().findViewById<LinearLayout>(R.id.ly_fgzh)
        ClickUtil.setOnClick(fgzhLayout) {
            launchDisplayPage(23)
        }
        val tpldLayout = requireView().findViewById<LinearLayout>(R.id.ly_tpld)
        ClickUtil.setOnClick(tpldLayout) {
            launchDisplayPage(10)
        }
        // The text is underlined because it acts as a link that opens a web page.
        requireView().findViewById<TextView>(R.id.tv_home_bah).paint.apply {
            flags = Paint.UNDERLINE_TEXT_FLAG
        }
        val homeBahView = requireView().findViewById<TextView>(R.id.tv_home_bah)
        ClickUtil.setOnClick(homeBahView) {
            val act = requireActivity()
            runAction(act) {
                WebPageHelper.openUrl(
                    requireActivity(),
                    "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                    "ICP/IP地址/域名信息备案管理系统"
                )
            }
        }
    }

    /**
     * Only calls through; no views or listeners are released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shared route for the CameraActivity tiles: the code arrives as the "contentType" int extra,
     * so the receiving screen picks its mode from it.
     */
    private fun launchContentPage(type: Int) {
        val activity = requireActivity()
        runAction(activity) {
            startActivity(
                Intent(
                    requireContext(),
                    CameraActivity::class.java
                ).putExtra("contentType", type)
            )
        }
    }

    /**
     * Same pattern as launchContentPage but targets DisplayActivity and uses the "displayType"
     * extra key.
     */
    private fun launchDisplayPage(displayType: Int) {
        val activity = requireActivity()
        runAction(activity) {
            startActivity(
                Intent(
                    requireActivity(),
                    DisplayActivity::class.java
                ).putExtra("displayType", displayType)
            )
        }
    }
}
