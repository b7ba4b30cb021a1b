/*
 * Splash screen: after 1500 ms on the main looper it opens MainActivity and finishes itself, so
 * pressing back on the main screen does not return here.
 */
package com.draronex.app.fastken.act

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.draronex.app.fastken.R
import com.draronex.app.fastken.base.BaseActivity

class IndexActivity : BaseActivity() {
    override fun getLayoutRes(): Int = R.layout.act_index

    override fun initViewAndData() {
        Handler(Looper.getMainLooper()).postDelayed({
            val intent = Intent(this@IndexActivity, MainActivity::class.java)
            startActivity(intent)
            finish()
        }, 1500)
    }
}
