/*
 * Wraps one server reply: status code, optional texts and token, and a typed result.
 */
package com.draronex.app.fastken.entity

data class BaseModel<out T>(val code: Int, val localCode: String?, val msg: String?, val result: T?, val token: String?, val secret: Boolean = false)
