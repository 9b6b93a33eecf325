/*
 * Shows a splash screen that makes sure the privacy agreement is accepted, then fetches keys,
 * plays a progress animation and opens MainActivity after a fixed delay. initData first stores the
 * agreement URLs in Prefs, then either shows PrivacyDialog or goes straight to startSplash. On
 * first acceptance the agreed flag is saved and initSdk runs before startSplash, while declining
 * just finishes the activity. Back presses are swallowed during this flow, and onDestroy clears
 * pending callbacks so the delayed jump cannot fire after the screen is gone.
 */
package com.rx.scan.quick.ui.splash

import common.ui.util.TextUtil
import common.data.prefs.Prefs
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.module.main.MainActivity
import com.elvoro.klkdfd.seedff.BaseActivity
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.rx.scan.quick.R
import com.scanner.app.ScanApp
import common.config.util.PrivacyState
import common.net.util.ApiClient
import common.ui.util.dialog.PrivacyDialog
import kotlinx.android.synthetic.main.activity_cc_sp.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    /**
     * Carries the delayed jump posted in startSplash, which onDestroy clears.
     */
    private val handler = Handler()
    private val jumpToMainRunnable = Runnable {
        startMainActivity()
    }

    // 创建主线程Handler
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int {
        return R.layout.activity_cc_sp
    }

    override fun initViews() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing all pending callbacks keeps jumpToMainRunnable from opening MainActivity if
        // this activity is destroyed during the 3000 ms wait.
        mainHandler.removeCallbacksAndMessages(null)
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes Back, so the splash cannot be left mid-flow; other keys get
        // default handling.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true // 拦截返回键
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 加载协议地址
        getAgreementList()

        // 检查是否有隐私协议认证状态
        val hasAuth = PrivacyState.isAgreed()

        // Agreement URLs are loaded before this check whatever the consent state, but startSplash
        // is deferred until onAgree when no consent is stored.
        if (!hasAuth) {
            // 显示隐私协议弹窗
            PrivacyDialog.show(this, object : PrivacyDialog.Callback {
                override fun onDisagree() {
                    // 用户拒绝协议，关闭页面
                    finish()
                }

                override fun onAgree() {
                    // 用户同意协议
                    PrivacyState.setAgreed(true)
                    (ScanApp.getInstance() as ScanApp).initSdk()

                    // 开始启动流程
                    startSplash()
                }
            })
        } else {
            // 直接开始启动流程
            startSplash()
        }
    }

    fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("tag", "splash")
        }
        startActivity(intent)
        // Finishing right after startActivity takes the splash off the back stack, so Back from
        // MainActivity does not return here.
        finish()
    }

    fun fetchAccount() {
        // Results arrive only through the callbacks, each pair stored under its own Prefs keys.
        // Nothing waits for them, so the 3 s jump can happen before they are stored.
        KeyInfro.getAcccount("demoapp", false, "scanapp",
            object : AccountCallBack() {
                override fun baiduInfro(ak: String, sk: String) {
                    // 百度密钥
                    Prefs.put("baidu_ak", ak)
                    Prefs.put("baidu_sk", sk)
                }

                override fun zijieInfro(ak: String, sk: String) {
                    // 火山引擎密钥
                    Prefs.put("huoshan_ak", ak)
                    Prefs.put("huoshan_sk", sk)
                }
            })
    }

    /**
     * 加载协议地址
     */
    fun getAgreementList() {
        val channel = TextUtil.getChannel(this)

        // 百度渠道：直接使用默认协议地址
        if (channel == "baidu") {
            Prefs.put("privacy_agreement",
                "https://h5.scanapp.example/protocol-config/demoapp/207b788e4e1d446588801d25b1d3e27a.html")
            Prefs.put("user_agreement",
                "https://h5.scanapp.example/protocol-config/demoapp/0b8e708284b140a69110b82243759ae7.html")
            Prefs.put("sdk_list_agreement",
                "https://h5.scanapp.example/protocol-config/demoapp/422d7ea39afe448898c771c2d5652ef5.html")
            Prefs.put("detailed_list_agreement",
                "https://h5.scanapp.example/protocol-config/demoapp/30e43258fc7541edb9b37721a28d9364.html")
            return
        }

        // 其他渠道：从API获取协议地址
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApiClient(1).getService().getAgreementList()
                try {
                    if (response.code == 200 && response.data != null) {
                        val agreements = response.data
                        agreements.forEach { agreement ->
                            if (agreement != null) {
                                // Types 1, 2, 7 and 8 map to four Prefs keys, and any other type
                                // is ignored. For example, an entry with protocolType 7 writes its
                                // protocolUrl under "sdk_list_agreement".
                                when (agreement.protocolType) {
                                    1 -> Prefs.put("privacy_agreement",
                                        agreement.protocolUrl)

                                    2 -> Prefs.put("user_agreement",
                                        agreement.protocolUrl)

                                    7 -> Prefs.put("sdk_list_agreement",
                                        agreement.protocolUrl)

                                    8 -> Prefs.put(
                                        "detailed_list_agreement",
                                        agreement.protocolUrl
                                    )
                                }
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            } catch (_: Exception) {
            }
        }
    }

    fun startSplash() {

        // 获取密钥
        fetchAccount()

        // 3秒后跳转到主界面
        handler.postDelayed(jumpToMainRunnable, 3000)

        sp_progress.setImageAssetsFolder("progress/images")
        sp_progress.setAnimation("progress/data.json")
        sp_progress.playAnimation()
    }
}
