/*
 * Downloads an APK over HTTP with OkHttp and hands it to the system installer. downloadApk writes
 * the file on a worker thread while a progress dialog covers the screen. It then returns to the
 * main thread to dismiss the dialog and either install or toast a failure. installApk can also be
 * called directly. On Android O and later, if installing unknown apps is not yet allowed, it goes
 * through AndroidOPermissionActivity, passing a listener in that activity's static sListener
 * field. install builds the ACTION_VIEW intent with a FileProvider or file uri depending on the
 * Android version.
 */
package com.draronex.app.fastken.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.content.FileProvider
import android.util.Log
import com.draronex.app.fastken.R
import com.draronex.app.fastken.act.AndroidOPermissionActivity
import java.io.File
import java.io.FileOutputStream
import okhttp3.OkHttpClient
import okhttp3.Request

class DownloadApkManager(private val context: Context) {

    /** Downloads the APK on a background thread behind a progress dialog, then installs it. */
    fun downloadApk(url: String, fileName: String, notice: String) {
        // A ProgressDialog needs an Activity window, so with an application context the download
        // runs without a dialog.
        val dialog = if (context is Activity) ProgressDialog(context) else null
        dialog?.run {
            setTitle(fileName)
            setMessage(notice)
            setCancelable(false)
            show()
        }
        // Uses the app's external files dir and falls back to the cache dir when external storage
        // is unavailable; a file of the same name is overwritten.
        val file = File(context.getExternalFilesDir(null) ?: context.cacheDir, "$fileName.apk")
        // Posting to the main looper moves the dialog and install work off the worker thread.
        val handler = Handler(Looper.getMainLooper())
        Thread {
            val ok = try {
                // execute blocks until the response arrives, which is why this runs on its own
                // thread; use closes the response.
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body()
                    // A non-2xx status or a missing body counts as failure, and the file is not
                    // written.
                    if (response.isSuccessful && body != null) {
                        FileOutputStream(file).use { body.byteStream().copyTo(it) }
                        true
                    } else false
                }
            } catch (e: Exception) {
                Log.e(TAG, "download failed: $url", e)
                false
            }
            handler.post {
                if (dialog?.isShowing == true) dialog.dismiss()
                if (ok) installApk(file) else showToast(context, context.getString(R.string.hint_download_fail))
            }
        }.start()
    }

    /** From Android O on, asks for the install permission first when it is not granted yet. */
    fun installApk(file: File) {
        // canRequestPackageInstalls exists only from API 26, hence the version check in front of
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
            // A static field holds the listener, so a later call replaces one that is still
            // pending.
            AndroidOPermissionActivity.sListener = object : AndroidOInstallPermissionListener {
                override fun permissionSuccess() = install(file)

                override fun permissionFail() {
                    Log.e(TAG, "install permission denied")
                }
            }
            val intent = Intent(context, AndroidOPermissionActivity::class.java)
            // Starting an activity from a non-Activity context needs a new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            install(file)
        }
    }

    private fun install(file: File) {
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // The read grant lets the installer open the content uri, and NEW_TASK lets this start
        // from any context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "no installer", e)
        }
    }

    /**
     * Outcome of the install permission request.
     */
    interface AndroidOInstallPermissionListener {
        fun permissionSuccess()
        fun permissionFail()
    }

    companion object {
        private const val TAG = "DownloadApkManager"
    }
}
