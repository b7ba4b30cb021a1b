/*
 * Gives the ad SDK's service registry app-side implementations when the process starts. The system
 * service hands out the application context, this package's PackageInfo and APK installs through
 * DownloadApkManager. The resource service names the drawable used for a banner's close button.
 */
package com.draronex.app.fastken

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import com.draronex.app.fastken.utils.DownloadApkManager
import com.jalrelia.adsdk.core.services.IResourceService
import com.jalrelia.adsdk.core.services.ISystemService
import com.jalrelia.adsdk.core.services.Services
import java.io.File

class FastkenApp : Application() {

    override fun onCreate() {
        super.onCreate()
        val app = this
        // Registered in onCreate so both services exist before any activity runs, such as code
        // reaching BannerAd.loadAd, which reads the resource service.
        Services.register(Services.SYSTEM_SERVICE, object : ISystemService {
            override fun getContext(): Context = app

            override fun getPackageInfo(): PackageInfo = packageManager.getPackageInfo(packageName, 0)

            // A fresh DownloadApkManager over the application context, so installApk takes its
            // non-Activity branches, which add FLAG_ACTIVITY_NEW_TASK.
            override fun installApk(apk: File) = DownloadApkManager(app).installApk(apk)

            override fun getOloSdkVersion(): String = "1.0.0"
        })
        Services.register(Services.RESOURCE_SERVICE, object : IResourceService {
            override fun getBannerAdCloseImageResId(): Int = R.drawable.ic_ad_close
        })
    }
}
