package com.draronex.app.fastken.utils

import android.content.Context
import android.widget.Toast

fun showToast(context: Context, msg: String?) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

/** Index of the n-th occurrence of [c] in [s], or -1 when there are fewer. */
fun indexOfNum(s: String, c: Char, n: Int): Int {
    if (n <= 0) return -1
    var index = -1
    repeat(n) {
        index = s.indexOf(c, index + 1)
        if (index < 0) return -1
    }
    return index
}
