/*
 * Main search screen. initViewAndData sets up the toolbar, the result list, a banner ad and the
 * click listeners, then creates mHandler. The two selector dialogs write the chosen name into
 * their buttons, and search reads those texts back. search sends the question, system name and
 * category through HttpManager, and its callback posts dealResult to the main thread. dealResult
 * parses the reply line by line into typed MainValueEntity items and installs a new MainAdapter
 * whose copy button fills the clipboard.
 */
package com.draronex.app.fastken.act

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.jalrelia.adsdk.ads.BannerAd
import com.jalrelia.adsdk.core.AdException
import com.jalrelia.adsdk.core.listen.AdListener
import com.draronex.app.fastken.R
import com.draronex.app.fastken.adapter.MainAdapter
import com.draronex.app.fastken.base.BaseActivity
import com.draronex.app.fastken.entity.MainValueEntity
import com.draronex.app.fastken.net.HttpManager
import com.draronex.app.fastken.net.ISearchCallback
import com.draronex.app.fastken.utils.SoftKeyboardUtils
import com.draronex.app.fastken.utils.indexOfNum
import com.draronex.app.fastken.utils.showToast
import com.draronex.app.fastken.widgets.SelectorDialog

class MainActivity : BaseActivity() {
    override fun getLayoutRes(): Int = R.layout.act_main

    override fun initViewAndData() {
        initTitle()
        initView()
        initData()

        initListener()

        // The search callback reaches this handler through ?., so while it is null any result is
        // dropped without error.
        mHandler= Handler(Looper.getMainLooper())

    }

    //初始化标题
    private fun initTitle() {
        // The shared toolbar is reused with back and title hidden, leaving only the right icon,
        // which initListener wires to SetActivity.
        findViewById<RelativeLayout>(R.id.rl_toolbar).background = ColorDrawable(ContextCompat.getColor(this, R.color.clr_333333))
        findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
        findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
    }

    //初始化View
    private fun initView() {
        findViewById<RecyclerView>(R.id.main_rv).layoutManager = LinearLayoutManager(this)
    }

    private fun initData() {
        // Ad errors are only logged and the other callbacks do nothing, so the screen behaves the
        // same whether or not the banner loads.
        BannerAd.showAd(
            BannerAd.Builder(this)
                .setAdParentView(findViewById<FrameLayout>(R.id.fl_ad_view))
                .setAdListener(object : AdListener {
                    override fun onAdError(e: AdException?) {
                        Log.e(
                            "MainActivity",
                            "OnAdError : errorCode = ${e?.errorCode}" + "\n errorMsg : " + e?.errorMsg
                        )
                    }

                    override fun onAdCompleted() {

                    }

                    override fun onAdClick() {
                    }

                    override fun onAdLoad() {
                    }

                    override fun onAdClose() {
                    }
                })
                .build()


        )
    }

    //初始化事件监听
    private fun initListener() {
        findViewById<TextView>(R.id.btn_sys).setOnClickListener {
            // The chosen name is written into the button itself, and that text is the only record
            // of the selection that search later reads.
            SelectorDialog(this, SelectorDialog.TYPE_SYSTEM, object : SelectorDialog.Callback {
                override fun getType(selectorName: String) {
                    findViewById<TextView>(R.id.btn_sys).text = selectorName
                }
            }).show()
        }

        findViewById<TextView>(R.id.btn_classify).setOnClickListener {
            SelectorDialog(this, SelectorDialog.TYPE_CLASSIFY, object : SelectorDialog.Callback {
                override fun getType(selectorName: String) {
                    findViewById<TextView>(R.id.btn_classify).text = selectorName
                }
            }).show()
        }
        findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            SoftKeyboardUtils.hideSoftKeyboard(this)
            search()

        }

        findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            val intent=Intent(this,SetActivity::class.java)
            startActivity(intent)
        }


    }

    //搜索查询
    private fun search() {
        val question = findViewById<EditText>(R.id.et_question).text.toString()
        val sysString = findViewById<TextView>(R.id.btn_sys).text
        val classify = findViewById<TextView>(R.id.btn_classify).text
        // Checks run in order: question, then system, then category. The first missing one is
        // toasted and no request is sent.
        if (question.isEmpty()) {
            Toast.makeText(this, getString(R.string.et_hint_question), Toast.LENGTH_LONG).show()
            return
        }
        // Until a choice is made, each button still shows its default label, so equality with that
        // label means nothing was selected.
        if (sysString == getString(R.string.tx_sys)) {
            Toast.makeText(this, getString(R.string.hint_please_select_sys), Toast.LENGTH_LONG)
                .show()
            return
        }
        if (classify == getString(R.string.tx_classify)) {
            Toast.makeText(
                this,
                getString(R.string.hint_please_select_classify),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // The system text has the form "name(detail)": only the name is sent, e.g. "Win(10)" gives "Win"
        val sys = sysString.split("(")[0]

        // classify is sent as its full text. A system text without '(' passes through whole,
        // because split then returns a single element.
        HttpManager.instance
            .searchFastken(question, sys, classify.toString(), object : ISearchCallback {
                override fun onSuccess(result: String?) {

                    // A null result means the search failed, which is toasted. Posting to the main
                    // looper keeps dealResult's view updates on the main thread, whatever thread
                    // calls onSuccess.
                    result?.let {
                        Log.e("result",it)
                        mHandler?.post {
                            dealResult(it)
                        }

                    } ?: mHandler?.post { showToast(this@MainActivity, getString(R.string.hint_search_fail)) }


                }

            })


    }

    /**
     * Main-thread handler for search results. It is null until initViewAndData has run.
     */
    var mHandler: Handler?=null

    // Sorts each non-empty line of the result into an item type by its format
    fun dealResult(result:String){
        val entityList = ArrayList<MainValueEntity>()
        // The order of the checks matters: a line starting with "question id" is an id row even if
        // it ends with a colon. The colon may be ASCII or full-width.
        val lines = result.split("\n").filter { it != "" }
        // For example, the lines "question id 7", "Steps:" and "ls -a" give ID, NORMAL and OTHER
        // items in input order. Only exactly empty lines are removed, so a line of spaces becomes
        // an OTHER item.
        for (s in lines) {
            when {
                s.startsWith("question id") -> {
                    entityList.add(MainValueEntity(MainAdapter.ITEM_TYPE_ID, s))
                }
                s.endsWith(":") || s.endsWith("：") ->
                    entityList.add(MainValueEntity(MainAdapter.ITEM_TYPE_NORMAL, s))
                // The first pattern can only match where the second does too, so this branch is
                // taken for any line that contains "[[".
                s.contains("\\s+\\[\\[".toRegex()) || s.contains("\\[\\[".toRegex()) -> {

                    // Keep only the text after the second ']'
                    val i = indexOfNum(s, ']', 2) + 1

                    val code = s.substring(i)
                    entityList.add(MainValueEntity(MainAdapter.ITEM_TYPE_COPY, code))
                }
                else -> entityList.add(MainValueEntity(MainAdapter.ITEM_TYPE_OTHER, s))
            }
        }

        // Copies the code to the clipboard as plain text labelled "text", then confirms with a
        // toast.
        val listener = object :MainAdapter.OnClickListener{
            override fun btnCopy(code: String) {
                val clipboard=getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.primaryClip= ClipData.newPlainText("text",code)
                showToast(this@MainActivity,getString(R.string.hint_copy_success))
            }
        }

        // Each result builds a new adapter that replaces the old one, so earlier results are
        // dropped rather than appended.
        mAdapter= MainAdapter(this,entityList,listener)
        findViewById<RecyclerView>(R.id.main_rv).adapter=mAdapter

        mAdapter.notifyItemRangeChanged(0,entityList.size)


    }

    /**
     * Assigned only in dealResult; reading it before the first result throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: MainAdapter
}
