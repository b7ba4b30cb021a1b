/*
 * Service exposing the app's Context, its PackageInfo, APK installation from a File, and the SDK
 * version string.
 */
package com.jalrelia.adsdk.core.services;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * SystemService
 */

public interface ISystemService extends IService {
    Context getContext();

    PackageInfo getPackageInfo();

    void installApk(File apk);

    /**
     * 获取当前版本号
     *
     * @return 版本号
     */
    String getOloSdkVersion();
}
