/*
 * Shows help content in a WebView under a title bar whose back button closes the screen. initView
 * enables JavaScript, and turns on wide viewport and overview mode so the page fits the screen
 * width.
 */
package com.draronex.app.fastken.act

import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.draronex.app.fastken.R
import com.draronex.app.fastken.base.BaseActivity

class HelpActivity : BaseActivity() {
    override fun getLayoutRes(): Int = R.layout.act_help

    override fun initViewAndData() {
        initTitle()
        initView()
    }

    //初始化标题栏
    private fun initTitle() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.tx_help)
    }

    private fun initView(){
        val helpWebView = findViewById<WebView>(R.id.help_web_view)
        helpWebView.settings.javaScriptEnabled=true
        helpWebView.settings.useWideViewPort=true//将图片调整到适合 WebView 的大小
        helpWebView.settings.loadWithOverviewMode=true//缩放至屏幕的大小
        // Cached copies are used whenever present, even if stale, and the network is used only
        // when there is no cached copy.
        helpWebView.settings.cacheMode=WebSettings.LOAD_CACHE_ELSE_NETWORK
        // A plain WebViewClient makes links open inside this view rather than in an external
        // browser.
        helpWebView.webViewClient= WebViewClient()
        helpWebView.loadUrl("https://gateway.example/h5/post/index?type=1")
    }



}
