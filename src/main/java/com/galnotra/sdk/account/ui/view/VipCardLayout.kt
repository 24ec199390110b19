package com.galnotra.sdk.account.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The profile's VIP card: a row holding the VIP icon, texts and benefits tag. */
class VipCardLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs)
