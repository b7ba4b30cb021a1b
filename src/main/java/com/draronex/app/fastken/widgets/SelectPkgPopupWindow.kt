/*
 * Presents installed applications in a popup spanning the screen width and 60% of its height, and
 * reports a tapped row's position and package name to the callback. Construction inflates the
 * layout, binds a PkgAdapter over the list and then attaches the click listener. The listener
 * reads data at the clicked position, relying on the adapter showing rows in list order.
 */
package com.draronex.app.fastken.widgets

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupWindow
import com.draronex.app.fastken.R
import com.draronex.app.fastken.adapter.PkgAdapter

class SelectPkgPopupWindow(private val context: Context,
                           private val data:List<ApplicationInfo>,
                           private val callback: OnCallback) : PopupWindow(context){

    /**
     * Both lateinit fields are assigned in initView; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter:PkgAdapter

    private lateinit var mLvPkg:ListView

    init {
        init(context)
    }

    /**
     * initView must run before initListener, because the listener is attached to mLvPkg.
     */
    private fun init(context: Context){
        setConf(context)
        initView(context)
        initListener()
        setConf(context)
    }

    private fun setConf(context: Context) {
        val dm = context.resources.displayMetrics
        this.width = dm.widthPixels
        // A 1920-pixel-tall screen gives 1152 pixels.
        this.height = (dm.heightPixels * 0.6).toInt()
        // Outside touches do not dismiss the popup, and a selection does not either, so the
        // callback's owner must dismiss it.
        this.isOutsideTouchable = false
        this.isTouchable = true
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.animationStyle = R.style.PopupAnimationFadeInOut
    }

    private fun initView(context: Context) {
        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_select_pkg,null)
        contentView = popupView
        mLvPkg = popupView.findViewById(R.id.lv_pkg)
        mAdapter = PkgAdapter(context,data)
        mLvPkg.adapter = mAdapter
    }

    private fun initListener(){
        mLvPkg.onItemClickListener = object :AdapterView.OnItemClickListener{
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // An empty list shows no rows, so no click can index past its end.
                val pkgName = data[pos].packageName
                callback.selectPkg(pos,pkgName)
            }
        }
    }

    interface OnCallback{
        fun selectPkg(pos:Int,pkgName:String)
    }
}
