/*
 * Adapts a list to a BaseAdapter. getView reuses convertView when one is given, otherwise it
 * inflates itemLayoutId without attaching it, and then passes the view, item and position to
 * bindView to fill in.
 */
package com.galnotra.sdk.base.ui.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * 简单的列表适配器
 */
class SimpleListAdapter<T>(
    private val itemLayoutId: Int,
    items: List<T>,
    private val bindView: (adapter: SimpleListAdapter<T>, view: View, item: T, position: Int) -> Unit
) : BaseAdapter() {

    /**
     * Assigning a new list calls notifyDataSetChanged. Item ids are positions, so they shift along
     * with the data.
     */
    var items: List<T> = items
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): T = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view =
            convertView ?: LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false)
        bindView.invoke(this, view, getItem(position), position)
        return view

    }

}
