/*
 * Asks for the right to install packages on Android O and later and reports the outcome through
 * the companion's static listener. initViewAndData requests the runtime permission. If it is
 * granted, permissionSuccess fires and the activity finishes. Otherwise the unknown-sources
 * settings screen for this package opens for a result, and onActivityResult reports success only
 * on RESULT_OK. Below O the activity finishes at once without calling the listener.
 */
package com.draronex.app.fastken.act

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import com.draronex.app.fastken.base.BaseActivity
import com.draronex.app.fastken.utils.DownloadApkManager

@RequiresApi(Build.VERSION_CODES.M)
class AndroidOPermissionActivity : BaseActivity() {

    private val installPermissions: Array<String> by lazy {
        arrayOf("android.permission.REQUEST_INSTALL_PACKAGES")
    }

    override fun getLayoutRes(): Int = 0

    override fun initViewAndData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ActivityCompat.requestPermissions(this, installPermissions, INSTALL_PACKAGES_REQUEST_CODE)
        } else {
            finish()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The settings screen below reuses INSTALL_PACKAGES_REQUEST_CODE, and onActivityResult
        // checks for it.
        if (requestCode == INSTALL_PACKAGES_REQUEST_CODE) {
            // Success needs a non-empty result array whose first entry is granted. An empty array,
            // as when the request is cancelled, also leads to the settings screen.
            if (!(grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                sListener?.permissionSuccess()
                finish()
            } else
                startActivityForResult(
                    Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:$packageName")
                    )
                    , INSTALL_PACKAGES_REQUEST_CODE
                )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The else branch also covers any other request code, so every result here ends in exactly
        // one listener call followed by finish.
        if (requestCode == INSTALL_PACKAGES_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            sListener?.permissionSuccess()
        } else {
            sListener?.permissionFail()
        }
        finish()
    }

    companion object {
        const val INSTALL_PACKAGES_REQUEST_CODE = 1
        /**
         * Shared by all instances and read only through ?., so it must be set before this activity
         * starts; while it is null, outcomes are dropped silently.
         */
        var sListener: DownloadApkManager.AndroidOInstallPermissionListener? = null
    }
}
