/*
 * Opens an in-app web page. openUrl packs a URL and a title into an intent for WebPageActivity as
 * the "url" and "title" extras, and the activity's initView reads those same extras back.
 */
package common.web.util.browser

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.elvoro.klkdfd.seedff.BaseActivity
import com.rx.scan.quick.R
import common.ui.util.TitleBarHelper

object WebPageHelper {
    fun openUrl(context: Context, url: String, title: String?) {
        // These extra names must match the ones read in initView. A null title leaves the title
        // view empty.
        context.startActivity(Intent(context, WebPageActivity::class.java).putExtra("url", url).putExtra("title", title))
    }
}

/** Shows the web page of extra "url" under the title of extra "title". */
class WebPageActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.setup(this, findViewById(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<WebView>(R.id.web_view).apply {
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app. A missing url extra loads an empty string.
            webViewClient = WebViewClient()
            loadUrl(intent.getStringExtra("url") ?: "")
        }
    }
}
