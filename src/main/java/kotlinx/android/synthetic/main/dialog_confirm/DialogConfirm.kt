// View accessors of layout dialog_confirm (what the Kotlin Android Extensions plugin generated).
package kotlinx.android.synthetic.main.dialog_confirm

import android.app.Dialog
import android.widget.FrameLayout
import android.widget.TextView
import com.rx.scan.quick.R

val Dialog.tv_title: TextView get() = findViewById(R.id.tv_title)
val Dialog.tv_content: TextView get() = findViewById(R.id.tv_content)
val Dialog.tv_cancle: TextView get() = findViewById(R.id.tv_cancle)
val Dialog.tv_confirm: TextView get() = findViewById(R.id.tv_confirm)
val Dialog.fl_container: FrameLayout get() = findViewById(R.id.fl_container)
