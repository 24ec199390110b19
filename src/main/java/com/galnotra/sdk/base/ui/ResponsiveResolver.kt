/*
 * Resolves resources for an arbitrary window configuration, so views can reload drawables and
 * dimensions for a new size bucket without recreating the host.
 */
package com.galnotra.sdk.base.ui

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat

/**
 * 按给定窗口 config 解析资源：[resources] 来自用 [newConfig] 创建的 Context，
 * [theme] 复制自 rootContext 的主题。
 */
class ResponsiveResolver(rootContext: Context, newConfig: Configuration) {

    val resources: Resources

    val theme: Resources.Theme

    init {
        val configContext = rootContext.createConfigurationContext(newConfig)
        resources = configContext.resources
        // The theme is built on the reconfigured resources and copies the root theme's applied
        // styles, so attributes resolve to the new configuration's values.
        theme = resources.newTheme().apply { setTo(rootContext.theme) }
    }

    /** 用本解析器的资源与主题取 Drawable，取不到时为 null。 */
    fun getDrawable(resId: Int): Drawable? = ResourcesCompat.getDrawable(resources, resId, theme)
}
