/*
 * Shows a title-less dialog with up to three text choices; tapping one passes its displayed text
 * to the callback and closes the dialog. With TYPE_SYSTEM all three rows keep their layout text,
 * while any other type relabels the first row and hides the rest.
 */
package com.draronex.app.fastken.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.draronex.app.fastken.R

class SelectorDialog(context: Context,private var type:Int,callback:Callback) : Dialog(context) {

    /**
     * Always set in init; the safe calls only guard the nullable declaration.
     */
    private var mCallback :Callback? = null

    init {
        this.mCallback = callback
        initView()
    }

    private fun initView(){
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(View.inflate(context,R.layout.dialog_select,null))
        // Every type other than TYPE_SYSTEM, TYPE_CLASSIFY included, takes this branch.
        if(type != TYPE_SYSTEM){
            findViewById<TextView>(R.id.tv_first).text = context.getString(R.string.tx_classify_type_unix)
            findViewById<TextView>(R.id.tv_second).visibility = View.GONE
            findViewById<TextView>(R.id.tv_third).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_first).setOnClickListener {
            // The caller receives the label text rather than an index, so it must compare strings.
            mCallback?.getType(findViewById<TextView>(R.id.tv_first).text.toString())
            dismiss()
        }
        findViewById<TextView>(R.id.tv_second).setOnClickListener {
            mCallback?.getType(findViewById<TextView>(R.id.tv_second).text.toString())
            dismiss()
        }
        findViewById<TextView>(R.id.tv_third).setOnClickListener {
            mCallback?.getType(findViewById<TextView>(R.id.tv_third).text.toString())
            dismiss()
        }
    }

    companion object {
        public const val TYPE_SYSTEM = 1
        public const val TYPE_CLASSIFY = 2
    }

    interface  Callback{
        fun getType(selectorName:String)
    }
}
