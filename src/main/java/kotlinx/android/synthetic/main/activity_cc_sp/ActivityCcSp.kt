// View accessors of layout activity_cc_sp (what the Kotlin Android Extensions plugin generated).
package kotlinx.android.synthetic.main.activity_cc_sp

import android.app.Activity
import com.airbnb.lottie.LottieAnimationView
import com.rx.scan.quick.R

val Activity.sp_progress: LottieAnimationView get() = findViewById(R.id.sp_progress)
