/*
 * Holds one mutable item: an integer type paired with an optional string value.
 */
package com.draronex.app.fastken.entity

data class MainValueEntity(var itemType: Int, var itemValue: String?)
