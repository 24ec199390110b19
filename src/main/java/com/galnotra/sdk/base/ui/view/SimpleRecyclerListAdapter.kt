package com.galnotra.sdk.base.ui.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class SimpleRecyclerListAdapter<T : Any>(
    @LayoutRes
    private val itemLayoutId: Int,
    items: List<T>,
    private val bindView: SimpleRecyclerListAdapter<T>.(RecyclerView.ViewHolder, T) -> Unit,
    private val initView: SimpleRecyclerListAdapter<T>.(RecyclerView.ViewHolder) -> Unit = {},
    diffCallback: DiffUtil.ItemCallback<T> = SimpleItemDiffCallback()
) : ListAdapter<T, RecyclerView.ViewHolder>(diffCallback) {

    // Every row is rebound because bindView may read this value, and the rows that change are not
    // tracked. Assigning the current id does nothing.
    var selectedItemId = RecyclerView.NO_ID
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    init {
        // The starting list goes through submitList, so later submitList calls are diffed against
        // it with diffCallback.
        submitList(items)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false)
        return object : RecyclerView.ViewHolder(itemView) {}.apply {
            // initView runs once per created holder; per-item work belongs in bindView, which runs
            // on every bind.
            initView(this@SimpleRecyclerListAdapter, this)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        bindView(this, holder, item)
    }
}
