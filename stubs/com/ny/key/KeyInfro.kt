// Stand-in for the account-key SDK (com.ny.key, not available): hands out the service keys of the local
// setting res/values/keys.xml (no account server here).
package com.ny.key

import com.rx.scan.quick.R
import com.scanner.app.ScanApp

abstract class AccountCallBack {
    abstract fun baiduInfro(ak: String, sk: String)
    abstract fun zijieInfro(ak: String, sk: String)
}

object KeyInfro {
    /** Delivers the Baidu and Volcengine key pairs of this install to [callBack]. */
    @JvmStatic
    fun getAcccount(appId: String, test: Boolean, appName: String, callBack: AccountCallBack) {
        val app = ScanApp.getInstance()
        callBack.baiduInfro(app.getString(R.string.key_baidu_ak), app.getString(R.string.key_baidu_sk))
        callBack.zijieInfro(app.getString(R.string.key_huoshan_ak), app.getString(R.string.key_huoshan_sk))
    }
}
