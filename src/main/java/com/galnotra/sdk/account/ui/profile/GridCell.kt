package com.galnotra.sdk.account.ui.profile

import androidx.annotation.DrawableRes

/** One cell of the profile grid: icon, title and what a tap does. */
internal data class GridCell(
    @DrawableRes val iconResId: Int,
    val title: String,
    val click: () -> Unit,
)
