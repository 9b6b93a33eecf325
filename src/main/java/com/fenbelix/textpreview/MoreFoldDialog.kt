/*
 * Shows a folder's name and path in two text views and reports a tap on the confirm button as the
 * string confirm.
 */
package com.fenbelix.textpreview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.rx.scan.quick.R

/** Shows a folder's name and label; its button reports "confirm" to the listener. */
class MoreFoldDialog(context: Context, private var name: String?, private var path: String?) : DialogFragment() {
    interface Listener {
        fun onResult(s: String)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_more_fold, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no listener set, a tap does nothing, and the dialog does not close itself here.
        view.findViewById<View>(R.id.tv_fold_confirm).setOnClickListener { listener?.onResult("confirm") }
        setData(name, path)
    }

    /**
     * Before the view exists only the fields change. onViewCreated shows them later, so values may
     * be set before the dialog is shown.
     */
    fun setData(name: String?, path: String?) {
        this.name = name
        this.path = path
        view?.findViewById<TextView>(R.id.tv_fold_name)?.text = name
        view?.findViewById<TextView>(R.id.tv_fold_path)?.text = path
    }
}
