/*
 * Shows a popup with gallery, camera and cancel buttons, spanning the screen width and 30% of its
 * height. Gallery and camera taps go to the callback, and cancel dismisses the popup. In init,
 * initView must find the buttons before initListener wires them, since the button fields are
 * lateinit and would throw if read earlier.
 */
package com.draronex.app.fastken.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.PopupWindow
import android.widget.TextView
import com.draronex.app.fastken.R

class UploadImgPopupWindow(context: Context,private val callback: OnCallback) : PopupWindow(context) {

    private lateinit var mBtnSelectPhoto:TextView
    private lateinit var mBtnSelectCamera:TextView
    private lateinit var mBtnCancel:TextView

    init {
        initView(context)
        initListener()
        setConf(context)
    }

    private fun setConf(context: Context) {
        val dm = context.resources.displayMetrics
        this.width = dm.widthPixels
        // A 2000-pixel-tall screen gives 600 pixels.
        this.height = (dm.heightPixels*0.3).toInt()
        // Outside touches do not dismiss the popup, leaving the cancel button or the caller to
        // close it.
        this.isOutsideTouchable = false
        this.isTouchable = true
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.animationStyle = R.style.PopupAnimationFadeInOut
    }

    private fun initView(context: Context){
        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_upload_img,null)
        contentView = popupView
        mBtnSelectPhoto = popupView.findViewById(R.id.btn_select_photo)
        mBtnSelectCamera = popupView.findViewById(R.id.btn_select_camera)
        mBtnCancel = popupView.findViewById(R.id.btn_cancel)
        setConf(context)
    }

    private fun initListener(){
        mBtnSelectPhoto.setOnClickListener {
               // Neither source button dismisses the popup; the callback's owner decides when it
               // closes.
               callback.selectPhoto()
        }
        mBtnSelectCamera.setOnClickListener {
            callback.selectCamera()
        }
        mBtnCancel.setOnClickListener {
            dismiss()
        }
    }

    interface OnCallback{
        fun selectPhoto()
        fun selectCamera()
    }

}
