/*
 * Shows a list of MainValueEntity items as rows of four kinds. For each position, RecyclerView
 * asks getItemViewType for a view type, onCreateViewHolder inflates the matching layout into a
 * holder, and onBindViewHolder casts that holder by the same itemType and fills in itemValue. Copy
 * rows pass their text to the OnClickListener when their button is tapped. The adapter reads data
 * only by position and takes its row count from data.size.
 */
package com.draronex.app.fastken.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.draronex.app.fastken.R
import com.draronex.app.fastken.entity.MainValueEntity

/**
 * Each item's itemType decides both its layout and how it is bound. Positions index straight into
 * data.
 */
class MainAdapter(private val context: Context, val data: List<MainValueEntity>, var listener: OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        /**
         * Used only when logging an unexpected view type.
         */
        private val TAG = "MainAdapter"
        /**
         * These values serve as both itemType and view type, so they must stay distinct and
         * non-zero, because getItemViewType uses 0 for an unknown type.
         */
        const val ITEM_TYPE_NORMAL = 1
        const val ITEM_TYPE_ID = 2
        const val ITEM_TYPE_COPY = 3
        const val ITEM_TYPE_OTHER = 4
    }

    /**
     * Built once from the constructor's context and reused for every row inflated.
     */
    private var mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {

            ITEM_TYPE_NORMAL -> {
                val view = mInflater.inflate(R.layout.item_normal, parent, false)
                NormalViewHolder(view)
            }
            ITEM_TYPE_ID -> {
                val view = mInflater.inflate(R.layout.item_question_id, parent, false)
                QuestionIdViewHolder(view)
            }
            ITEM_TYPE_COPY -> {
                val view = mInflater.inflate(R.layout.item_copy, parent, false)
                CopyViewHolder(view)
            }
            // OTHER reuses the item_copy layout, so its holder reads tv_code. btn_copy keeps its
            // layout default here.
            ITEM_TYPE_OTHER -> {
                val view = mInflater.inflate(R.layout.item_copy, parent, false)
                OtherViewHolder(view)
            }
            else -> {

                Log.e(TAG, "view type error !")
                val view = mInflater.inflate(R.layout.item_normal, parent, false)
                NormalViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Position comes from RecyclerView and is below getItemCount, so this index stays inside
        // data.
        val item = data[position]

        // The casts hold because getItemViewType returns the same itemType. An unknown itemType
        // gets a NormalViewHolder and is left unbound.
        when (item.itemType) {

            ITEM_TYPE_NORMAL -> {

                val normalViewHolder = holder as NormalViewHolder
                normalViewHolder.mTvValue.text = item.itemValue
            }
            ITEM_TYPE_ID -> {

                val questionIdViewHolder = holder as QuestionIdViewHolder
                questionIdViewHolder.mTvId.text = item.itemValue
            }
            ITEM_TYPE_COPY -> {

                val copyViewHolder = holder as CopyViewHolder
                copyViewHolder.mTvCode.text = item.itemValue
                // Set on every bind so a copy row always shows its button. Rows of the other types
                // never change it.
                copyViewHolder.mBtnCopy.visibility = View.VISIBLE
                // A null itemValue is passed to the listener as an empty string.
                copyViewHolder.mBtnCopy.setOnClickListener {

                    // The listener is read when the click happens, not when the row is bound, so
                    // reassigning listener also affects rows already on screen.
                    listener.btnCopy(item.itemValue ?: "")
                }
            }
            ITEM_TYPE_OTHER -> {

                val otherViewHolder = holder as OtherViewHolder
                otherViewHolder.mTvOther.text = item.itemValue
            }
        }
    }

    override fun getItemCount(): Int {

        // The count comes straight from data, so a change to its contents must be reported to the
        // adapter before RecyclerView asks for positions.
        return data.size
    }

    /**
     * Known types map to themselves. Anything else becomes 0, which onCreateViewHolder turns into
     * a normal row.
     */
    override fun getItemViewType(position: Int): Int {

        return when (data[position].itemType) {

            ITEM_TYPE_NORMAL -> ITEM_TYPE_NORMAL
            ITEM_TYPE_ID -> ITEM_TYPE_ID
            ITEM_TYPE_COPY -> ITEM_TYPE_COPY
            ITEM_TYPE_OTHER -> ITEM_TYPE_OTHER
            else -> 0
        }
    }

    inner class NormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each holder looks up its views once, when it is created, so each later bind only sets
         * text.
         */
        val mTvValue = itemView.findViewById<TextView>(R.id.tv_value)
    }

    inner class QuestionIdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val mTvId = itemView.findViewById<TextView>(R.id.tv_id)
    }

    inner class CopyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val mTvCode = itemView.findViewById<TextView>(R.id.tv_code)
        val mBtnCopy = itemView.findViewById<TextView>(R.id.btn_copy)
    }

    inner class OtherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val mTvOther = itemView.findViewById<TextView>(R.id.tv_code)
    }

    /**
     * The host implements this to receive the text of a copy row when its button is tapped.
     */
    interface OnClickListener {

        /**
         * 复制
         */
        fun btnCopy(code: String)
    }
}
