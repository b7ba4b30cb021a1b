/*
 * Lets the user write feedback, attach an image and send both. Tapping the image opens a popup
 * offering gallery or camera. The result comes back through onActivityResult and is turned into a
 * local file. upload sends that file through HttpManager, keeps the returned address in
 * mImageAddress and loads it back as a preview. submit then sends the text, the contact and that
 * address, and closes the screen when the server answers code 0. Network callbacks reach views and
 * toasts only through runOnUiThread.
 */
package com.draronex.app.fastken.act

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.draronex.app.fastken.R
import com.draronex.app.fastken.base.BaseActivity
import com.draronex.app.fastken.entity.BaseModel
import com.draronex.app.fastken.net.HttpManager
import com.draronex.app.fastken.net.IApiCallback
import com.draronex.app.fastken.net.IBitmapCallback
import com.draronex.app.fastken.utils.showToast
import com.draronex.app.fastken.widgets.UploadImgPopupWindow
import java.io.File
import java.io.FileOutputStream

class FeedbackActivity : BaseActivity() {

    /**
     * Created on the first tap and reused afterwards; onDestroy dismisses it.
     */
    private var mPopupWindow: UploadImgPopupWindow? = null
    /**
     * The file the camera app writes into; onActivityResult reads it back for REQUEST_CAMERA.
     */
    private var mCameraFile: File? = null
    // Address of the uploaded image, sent along with the feedback.
    private var mImageAddress: String? = null

    override fun getLayoutRes(): Int = R.layout.act_feedback

    override fun initViewAndData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.tx_feedback)
        findViewById<ImageView>(R.id.iv_image).setOnClickListener { showUploadPopup() }
        findViewById<TextView>(R.id.btn_submit).setOnClickListener { submit() }
    }

    private fun showUploadPopup() {
        // Both callbacks dismiss through mPopupWindow, which is assigned below before the popup is
        // shown, so it is set by the time a user taps an option.
        val popup = mPopupWindow ?: UploadImgPopupWindow(this, object : UploadImgPopupWindow.OnCallback {
            override fun selectPhoto() {
                mPopupWindow?.dismiss()
                val intent = Intent(Intent.ACTION_PICK)
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                startForResult(intent, REQUEST_PHOTO)
            }

            override fun selectCamera() {
                mPopupWindow?.dismiss()
                // Fixed name in the cache dir, so each capture overwrites the previous one.
                val file = File(cacheDir, "feedback_camera.jpg")
                mCameraFile = file
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The camera app writes through a content uri from this app's FileProvider, whose
                // authority is the package name plus ".fileprovider".
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this@FeedbackActivity, "$packageName.fileprovider", file))
                // Without the write grant the camera app could not store into that content uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                startForResult(intent, REQUEST_CAMERA)
            }
        })
        mPopupWindow = popup
        popup.showAtLocation(findViewById<View>(R.id.ll_feedback), Gravity.BOTTOM, 0, 0)
    }

    /**
     * With no gallery or camera app installed, startActivityForResult throws; this logs it instead
     * of crashing.
     */
    private fun startForResult(intent: Intent, requestCode: Int) {
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "no activity for ${intent.action}", e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or capture leaves the current image and address untouched.
        if (resultCode != Activity.RESULT_OK) return
        // A null from any branch ends here without an upload: no data uri, a failed copy, a camera
        // file that was never written, or an unknown request code.
        val file = when (requestCode) {
            REQUEST_PHOTO -> data?.data?.let { copyToCache(it) }
            REQUEST_CAMERA -> mCameraFile?.takeIf { it.exists() }
            else -> null
        } ?: return
        upload(file)
    }

    // Copies the picked image into the cache dir so it can be uploaded as a file.
    private fun copyToCache(uri: Uri): File? {
        return try {
            // The extension comes from the content type, so image/png gives feedback_photo.png; an
            // unknown type falls back to jpg.
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)) ?: "jpg"
            val file = File(cacheDir, "feedback_photo.$ext")
            // openInputStream can return null, and then there is nothing to copy.
            val input = contentResolver.openInputStream(uri) ?: return null
            // use closes both streams even when copyTo throws; the catch below then turns the
            // failure into null.
            input.use { FileOutputStream(file).use { out -> it.copyTo(out) } }
            file
        } catch (e: Exception) {
            Log.e(TAG, "copy failed: $uri", e)
            null
        }
    }

    private fun upload(file: File) {
        HttpManager.instance.uploadFile(file, object : IApiCallback {
            override fun onSuccess(result: BaseModel<*>?) {
                // Only code 0 with a String result counts as success; that string is the stored
                // image's address, fetched again to show the preview.
                val address = result?.result as? String
                if (result?.code == 0 && address != null) {
                    runOnUiThread { mImageAddress = address }
                    HttpManager.instance.loadImage(address, object : IBitmapCallback {
                        override fun onSuccess(bmp: Bitmap?) {
                            if (bmp != null) runOnUiThread { findViewById<ImageView>(R.id.iv_image).setImageBitmap(bmp) }
                        }
                    })
                } else {
                    // Any other answer, including a null result, only shows the server's msg, and
                    // the previous address stays in place.
                    runOnUiThread { showToast(this@FeedbackActivity, result?.msg) }
                }
            }
        })
    }

    private fun submit() {
        val content = findViewById<EditText>(R.id.et_content).text.toString()
        // Blank or whitespace-only text is refused before any request is made; the contact field
        // may stay empty.
        if (content.isBlank()) {
            showToast(this, getString(R.string.hint_please_enter_content))
            return
        }
        val contact = findViewById<EditText>(R.id.et_contact).text.toString()
        // Without an uploaded image the address is sent as an empty string.
        HttpManager.instance.submitFeedback(content, contact, mImageAddress ?: "", object : IApiCallback {
            override fun onSuccess(result: BaseModel<*>?) {
                runOnUiThread {
                    showToast(this@FeedbackActivity, result?.msg)
                    // Closes only on code 0; otherwise the form stays open with the message shown.
                    if (result?.code == 0) finish()
                }
            }
        })
    }

    override fun onDestroy() {
        // Dismissed here so a popup still on screen does not outlive the activity's window.
        mPopupWindow?.dismiss()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "FeedbackActivity"
        /**
         * Request codes that onActivityResult tells apart; any other code yields no file.
         */
        private const val REQUEST_PHOTO = 1
        private const val REQUEST_CAMERA = 2
    }
}
