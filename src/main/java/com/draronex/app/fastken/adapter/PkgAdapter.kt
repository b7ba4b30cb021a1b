/*
 * Supplies list rows for a list of ApplicationInfo entries, each row showing the app icon, label
 * and package name loaded through the PackageManager. A null list counts as zero rows. getView
 * inflates a row only when no recycled view is passed in, and stores a ViewHolder in the view's
 * tag so reused rows skip the findViewById lookups.
 */
package com.draronex.app.fastken.adapter

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.draronex.app.fastken.R

class PkgAdapter(context: Context, private val mData: List<ApplicationInfo>?) : BaseAdapter() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private val pm: PackageManager = context.packageManager

    override fun getCount(): Int {

        return mData?.size ?: 0
    }

    override fun getItem(pos: Int): Any? {

        return mData?.get(pos)
    }

    override fun getItemId(pos: Int): Long {

        // The row position doubles as the item id, so ids follow the list order.
        return pos.toLong()
    }

    override fun getView(pos: Int, containerView: View?, viewGroup: ViewGroup): View? {

        val holder: ViewHolder
        val itemView: View

        // A non-null containerView is a recycled row inflated earlier by this method, so its tag
        // is a ViewHolder.
        if (containerView == null) {

            holder = ViewHolder()
            itemView = mInflater.inflate(R.layout.item_pkg, null)
            holder.mIvIcon = itemView.findViewById<ImageView>(R.id.iv_market_icon)
            holder.mTvName = itemView.findViewById<TextView>(R.id.tv_market_name)
            holder.mTvPkgName = itemView.findViewById<TextView>(R.id.tv_market_pkg_name)
            itemView.tag = holder
        } else {

            itemView = containerView
            holder = containerView.tag as ViewHolder
        }

        // Every row rebinds all three views, so a recycled view never keeps the previous app's
        // icon or text.
        val info = mData?.get(pos)
        holder.mIvIcon.setImageDrawable(info?.loadIcon(pm))
        holder.mTvName.text = info?.loadLabel(pm).toString()
        holder.mTvPkgName.text = info?.packageName
        return itemView
    }

    inner class ViewHolder {

        lateinit var mIvIcon: ImageView
        lateinit var mTvName: TextView
        lateinit var mTvPkgName: TextView
    }
}
