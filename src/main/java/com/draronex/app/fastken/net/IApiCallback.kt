/*
 * Receives a parsed reply, or a code -1 failure model, from the feedback, upload and version
 * calls.
 */
package com.draronex.app.fastken.net

import com.draronex.app.fastken.entity.BaseModel

interface IApiCallback {
    fun onSuccess(result: BaseModel<*>?)
}
