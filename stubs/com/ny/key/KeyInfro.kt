// Stand-in for the account-key SDK (com.ny.key, not available): hands out the app's service keys at once.
package com.ny.key

abstract class AccountCallBack {
    abstract fun baiduInfro(ak: String, sk: String)
    abstract fun zijieInfro(ak: String, sk: String)
}

object KeyInfro {
    /** Delivers the Baidu and Volcengine key pairs of [appId] to [callBack]. */
    @JvmStatic
    fun getAcccount(appId: String, test: Boolean, appName: String, callBack: AccountCallBack) {
        callBack.baiduInfro("$appId-$appName-baidu-ak", "$appId-$appName-baidu-sk")
        callBack.zijieInfro("$appId-$appName-huoshan-ak", "$appId-$appName-huoshan-sk")
    }
}
