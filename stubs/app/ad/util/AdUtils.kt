// Stand-in for the ad service SDK (not available): every ad slot stays empty.
package app.ad.util

import android.app.Activity
import android.view.ViewGroup

object AdUtils {
    fun loaddAdvSplashAds(activity: Activity?, container: ViewGroup?, type: Int) {}
}
