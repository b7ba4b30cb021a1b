/*
 * Base for activities: onCreate sets the subclass's layout, unless getLayoutRes returns 0, and
 * then calls initViewAndData, so views already exist when that runs.
 */
package com.draronex.app.fastken.base

import android.app.Activity
import android.os.Bundle

abstract class BaseActivity : Activity() {

    abstract fun getLayoutRes(): Int

    abstract fun initViewAndData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getLayoutRes() != 0) setContentView(getLayoutRes())
        initViewAndData()
    }
}
