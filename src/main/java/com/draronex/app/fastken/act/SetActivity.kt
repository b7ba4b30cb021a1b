/*
 * Runs the settings screen that shows the installed version name, opens the about, feedback and
 * help screens, and checks for an update through HttpManager. initViewAndData wires the title,
 * version text and click listeners, then creates a main-looper Handler that the update callback
 * posts its work to. A successful reply with an upgrade flag of 1 or 2 goes to goToMarket. With no
 * store apps installed, goToMarket downloads the APK from appUrl. With one store app, it opens
 * that store directly; with several, it shows a chooser popup. onBackPressed closes that popup
 * before leaving the screen.
 */
package com.draronex.app.fastken.act

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import com.draronex.app.fastken.R
import com.draronex.app.fastken.base.BaseActivity
import com.draronex.app.fastken.entity.BaseModel
import com.draronex.app.fastken.entity.VersionEntity
import com.draronex.app.fastken.net.HttpManager
import com.draronex.app.fastken.net.IApiCallback
import com.draronex.app.fastken.utils.DownloadApkManager
import com.draronex.app.fastken.utils.UpdateVersionHelper
import com.draronex.app.fastken.utils.showToast
import com.draronex.app.fastken.widgets.HintDialog
import com.draronex.app.fastken.widgets.SelectPkgPopupWindow
import kotlinx.android.synthetic.main.act_set.*

class SetActivity : BaseActivity() {

    // Set at the end of initViewAndData; the update callback posts through it with a safe call, so
    // while it is null the reply is dropped.
    var mHandler: Handler? = null
    // Kept so onBackPressed can dismiss the chooser; goToMarket replaces it with a new popup each
    // time it finds more than one store.
    private var mPkgPopupWindow: SelectPkgPopupWindow? = null

    override fun getLayoutRes(): Int {
        return R.layout.act_set
    }

    override fun initViewAndData() {
        initTitle()
        initView()
        initListener()
        mHandler = Handler(Looper.getMainLooper())
    }

    private fun initTitle() {

        iv_back.setOnClickListener {

            finish()
        }

        tv_title.text = getString(R.string.tx_about)
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {

        // Reads the running package's own versionName, the same value checkVersion sends to the
        // server.
        tv_version.text = packageManager.getPackageInfo(this.packageName, 0).versionName
    }

    private fun initListener() {

        btn_about.setOnClickListener {

            var intent = Intent(this, AboutActivity::class.java)
            startActivity(intent)
        }

        ll_version.setOnClickListener {

            checkVersion()
        }

        btn_feedback.setOnClickListener {

            var intent = Intent(this, FeedbackActivity::class.java)
            startActivity(intent)
        }

        btn_help.setOnClickListener {

            var intent = Intent(this, HelpActivity::class.java)
            startActivity(intent)
        }
    }

    private fun checkVersion() {

        val pi = packageManager.getPackageInfo(this.packageName, 0)
        val version = pi.versionName
        HttpManager.instance.checkVersion(this.packageName, version, "1", object : IApiCallback {

            override fun onSuccess(result: BaseModel<*>?) {

                // Moves the result handling onto the main looper so the toast, dialog and popup
                // are created on the UI thread.
                mHandler?.post(object : Runnable {

                    override fun run() {

                        result?.let {

                            Log.e("result", result.toString())
                            // A nonzero code shows the server message as a toast; only code 0
                            // carries a VersionEntity in result.
                            if (it.code != 0) {

                                showToast(this@SetActivity, result.msg)
                            } else {

                                val model = result.result as VersionEntity
                                // Upgrade 0 shows the hint_new_version dialog, 1 and 2 both lead
                                // to the store or download path, and any other value does nothing.
                                when (model.upgrade) {

                                    0 -> {
                                        HintDialog(this@SetActivity, getString(R.string.hint_new_version)).show()
                                    }
                                    1, 2 -> goToMarket(model)
                                }
                            }
                        }
                    }
                })
            }
        })
    }

    fun goToMarket(versionEntity: VersionEntity) {

        val marketList = UpdateVersionHelper.filterInstalledMarketList(this)
        // With no store installed, the fallback is a direct APK download; if appUrl is null,
        // nothing happens.
        if (marketList.isEmpty()) {

            versionEntity.appUrl?.let {

                val fileName = getString(R.string.app_name)
                val notice = getString(R.string.tx_version_update)
                val downloadApkManager = DownloadApkManager(this)
                downloadApkManager.downloadApk(it, fileName, notice)
            }
        } else {

            if (marketList.size == 1) {

                UpdateVersionHelper.launchAppDetail(this, packageName, marketList[0].packageName)
            } else {

                mPkgPopupWindow = SelectPkgPopupWindow(this, marketList, object : SelectPkgPopupWindow.OnCallback {

                    override fun selectPkg(pos: Int, pkgName: String) {

                        UpdateVersionHelper.launchAppDetail(this@SetActivity, this@SetActivity.packageName, pkgName)
                    }
                })
                // Calling goToMarket while the popup is showing dismisses it instead of showing it
                // again.
                mPkgPopupWindow?.run {

                    if (isShowing) {

                        dismiss()
                    } else {

                        showAtLocation(ll_set, Gravity.BOTTOM, 0, 0)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {

        // If the chooser is open, Back only closes it; without a popup, or when it is hidden, the
        // normal back behaviour runs.
        mPkgPopupWindow?.run {

            if (isShowing) {

                dismiss()
            } else {

                super.onBackPressed()
            }
        } ?: run {

            super.onBackPressed()
        }
    }

}
