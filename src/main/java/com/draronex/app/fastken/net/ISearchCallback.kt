/*
 * Receives the search reply's raw text, or null when the request itself fails.
 */
package com.draronex.app.fastken.net

interface ISearchCallback {
    fun onSuccess(result: String?)
}
