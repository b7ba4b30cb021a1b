/*
 * Sends the app's network requests through one shared OkHttp client and hands each outcome to a
 * callback interface. Search, feedback and version check build a POST body and enqueue it, so
 * their callbacks run on OkHttp's background thread rather than the caller's. Feedback and version
 * encode a map as JSON with Gson, and their replies, like the upload reply, are parsed into
 * BaseModel. On network failure these three report a code -1 BaseModel from failure, while search
 * reports null. loadImage reads and decodes a bitmap on its own new thread.
 */
package com.draronex.app.fastken.net

import android.graphics.BitmapFactory
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.draronex.app.fastken.entity.BaseModel
import com.draronex.app.fastken.entity.VersionEntity
import com.draronex.app.fastken.framework.ApiConstant
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class HttpManager private constructor() {

    /**
     * One client with 15-second connect, read and write timeouts serves every call in this class.
     */
    private var client: OkHttpClient? = OkHttpClient().newBuilder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()

    private var gson: Gson? = Gson()

    companion object {
        private const val TAG = "HttpManager"

        // The instance is built on first access under a lock, so concurrent first callers all get
        // the same object.
        val instance: HttpManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { HttpManager() }
    }

    /**
     * The question goes to the search host as bracketed plain text, not a JSON object, even though
     * the media type says JSON.
     */
    fun searchFastken(question: String, name: String, type: String, callback: ISearchCallback) {
        val sb = StringBuilder()
        // For question "ls", name "linux" and type "x", the body is
        // question=[[ls]]vars=[[uname=[[x]]osname=[[linux]]]]. Type fills uname and name fills
        // osname, and values go in without escaping.
        sb.append("question=[[").append(question).append("]]")
        sb.append("vars=[[")
        sb.append("uname=[[").append(type).append("]]")
        sb.append("osname=[[").append(name).append("]]")
        sb.append("]]")

        Log.e(TAG, sb.toString())

        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val requestBody = RequestBody.create(mediaType, sb.toString())

        val request = Request.Builder()
                .url(ApiConstant.searchFastken)
                .post(requestBody)
                .build()
        client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                Log.e(TAG, e?.message)
                // A null result tells the caller that the search failed.
                callback.onSuccess(null)
            }

            // OkHttp calls this for any HTTP status, errors included, so the raw reply text is
            // passed on unparsed.
            override fun onResponse(call: Call?, response: Response?) {
                // Calling string() reads the whole body into memory and closes it, so it can only
                // be read once.
                var result = response?.body()?.string()
                callback.onSuccess(result)
            }

        })
    }

    fun submitFeedback(content: String, contact: String, image: String, callback: IApiCallback) {
        // The JSON body looks like {"content":…,"contact":…,"image":…}, keyed by the ApiConstant
        // names.
        val paramsMap = mapOf(
                ApiConstant.content to content,
                ApiConstant.contact to contact,
                ApiConstant.image to image
        )

        Log.e(TAG, gson?.toJson(paramsMap))
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val requestBody = gson?.toJson(paramsMap)?.let { RequestBody.create(mediaType, it) }

        val request =
            requestBody?.let {
                Request.Builder()
                    .url(ApiConstant.submitFeedback)
                    .post(it)
                    .build()
            }
        // If the body or request could not be built, nothing is sent and the callback is never
        // called.
        if (request != null) {
            client?.newCall(request)?.enqueue(object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    Log.e(TAG, e?.message)
                    callback.onSuccess(failure(e))
                }

                override fun onResponse(call: Call?, response: Response?) {
                    // The reply is parsed with the raw BaseModel class, so Gson returns result as
                    // a generic map or primitive rather than a typed object. An empty body gives a
                    // null model.
                    var result = gson?.fromJson(response?.body()?.string(), BaseModel::class.java)
                    callback.onSuccess(result)
                }

            })
        }
    }

    fun uploadFile(file: File, callback: IApiCallback) {
        // The whole file becomes the photo form field, sent under its own file name.
        val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(ApiConstant.photo, file.name, fileBody).build()

        val request = Request.Builder()
                .url(ApiConstant.uploadFile)
                .post(requestBody)
                .build()
        client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                Log.e(TAG, e?.message)
                callback.onSuccess(failure(e))
            }

            override fun onResponse(call: Call?, response: Response?) {
                // The TypeToken keeps the generic argument, so result is deserialized as a String.
                var responseBody = gson?.fromJson<BaseModel<String>>(response?.body()?.string(), object : TypeToken<BaseModel<String>>() {}.type)
                callback.onSuccess(responseBody)
            }
        })
    }

    fun checkVersion(packageName: String, version: String, type: String, callback: IApiCallback) {
        // The version check sends {"packageName":…,"version":…,"type":…}, keyed by the ApiConstant
        // names.
        val paramsMap = mapOf(
                ApiConstant.packageName to packageName,
                ApiConstant.version to version,
                ApiConstant.type to type

        )

        Log.e(TAG, gson?.toJson(paramsMap))

        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val requestBody = gson?.toJson(paramsMap)?.let { RequestBody.create(mediaType, it) }

        val request =
            requestBody?.let {
                Request.Builder()
                    .url(ApiConstant.checkVersion)
                    .post(it)
                    .build()
            }
        if (request != null) {
            client?.newCall(request)?.enqueue(object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    Log.e(TAG, e?.message)
                    callback.onSuccess(failure(e))
                }

                override fun onResponse(call: Call?, response: Response?) {
                    // The reply's result is parsed into a VersionEntity through a TypeToken that
                    // keeps the type argument.
                    val responseBody = gson?.fromJson<BaseModel<VersionEntity>>(response?.body()?.string(), object : TypeToken<BaseModel<VersionEntity>>() {}.type)
                    callback.onSuccess(responseBody)
                }
            })
        }
    }

    fun loadImage(path: String, callback: IBitmapCallback) {
        // The callback runs on this new thread, not the thread that called loadImage.
        Thread {
            // A URL that can't be read gives a null bitmap.
            val bmp = try {
                // A malformed path throws MalformedURLException, which is an IOException, so the
                // catch below handles it too.
                var inputStream = URL(path).openStream()
                // use closes the stream even if decoding throws, and decodeStream returns null for
                // data it cannot decode.
                inputStream.use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                Log.e(TAG, e.message)
                null
            }
            callback.onSuccess(bmp)
        }.start()
    }

    // A network failure reaches the caller as a failed answer, with the error as its msg.
    private fun failure(e: IOException?) = BaseModel(-1, null, e?.message, null, null)

}
