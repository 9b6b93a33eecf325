// View accessors of layout dialog_logout (what the Kotlin Android Extensions plugin generated).
package kotlinx.android.synthetic.main.dialog_logout

import android.app.Dialog
import android.widget.FrameLayout
import android.widget.TextView
import com.rx.scan.quick.R

val Dialog.tv_title: TextView get() = findViewById(R.id.tv_title)
val Dialog.tv_content: TextView get() = findViewById(R.id.tv_content)
val Dialog.tv_sure: TextView get() = findViewById(R.id.tv_sure)
val Dialog.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
val Dialog.fl_a_c: FrameLayout get() = findViewById(R.id.fl_a_c)
