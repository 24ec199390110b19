/*
 * Compares list items by equals for both identity and contents, so an item that changed in any
 * field counts as removed and inserted.
 */
package com.galnotra.sdk.base.ui.view

import androidx.recyclerview.widget.DiffUtil

/**
 * 以 equals 判断列表项是否相同
 */
class SimpleItemDiffCallback<T : Any> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
}
