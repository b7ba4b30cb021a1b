/*
 * Shows a title-less dialog whose single text view displays the given hint, dismissed by a touch
 * outside it.
 */
package com.draronex.app.fastken.widgets

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import com.draronex.app.fastken.R

class HintDialog(context: Context,private var hint: String) : Dialog(context) {

    init {
        initView()
        initConfig()
    }

    private fun initConfig() {
        this.setCanceledOnTouchOutside(true)
        val dm = context.resources.displayMetrics
        // Both sides derive from widthPixels, so the dialog is square: a 1080-pixel-wide screen
        // gives 648 by 648.
        window.attributes.width = (dm.widthPixels * 0.6).toInt()
        window.attributes.height = (dm.widthPixels * 0.6).toInt()
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }

    private fun initView() {
        // Android requires window features before content is set, so this must precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(View.inflate(context,R.layout.dialog_hint,null))
        findViewById<TextView>(R.id.tv_hint).text = hint
    }
}
