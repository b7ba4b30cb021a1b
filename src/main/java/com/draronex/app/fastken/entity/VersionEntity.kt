/*
 * Result that HttpManager.checkVersion parses: upgrade code, app URL, update text and version.
 */
package com.draronex.app.fastken.entity

data class VersionEntity(val upgrade: Int, val appUrl: String?, val updateContent: String?, val version: String?)
