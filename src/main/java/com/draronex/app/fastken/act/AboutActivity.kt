/*
 * Shows the about screen: the title bar's back arrow finishes the activity, and initData reads
 * this package's versionName from PackageManager and formats it into the version text resource.
 */
package com.draronex.app.fastken.act

import android.widget.ImageView
import android.widget.TextView
import com.draronex.app.fastken.R
import com.draronex.app.fastken.base.BaseActivity

class AboutActivity : BaseActivity() {
    override fun getLayoutRes(): Int = R.layout.act_about

    override fun initViewAndData() {
        initTitle()
        initData()
    }


    //初始化标题栏
    private fun initTitle() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.tx_about_us)
    }

    //初始化数据
    private fun initData(){
        // Flags 0 asks only for the basic package info, which already includes versionName.
        val packageInfo= packageManager.getPackageInfo(packageName,0)
        val versionName=packageInfo.versionName
        findViewById<TextView>(R.id.tv_version).text=getString(R.string.tx_version_number,versionName)
    }
}
