/*
 * Receives loadImage's bitmap, or null when the read or decode fails, on a worker thread.
 */
package com.draronex.app.fastken.net

import android.graphics.Bitmap

interface IBitmapCallback {
    fun onSuccess(bmp: Bitmap?)
}
