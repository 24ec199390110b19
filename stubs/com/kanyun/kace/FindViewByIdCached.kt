/*
 * Stand-in for com.kanyun.kace:kace-runtime: the reified form of AndroidExtensionsBase.findViewByIdCached,
 * where the view class comes from the type argument.
 */
@file:JvmName("FindViewByIdCached")

package com.kanyun.kace

import android.view.View

inline fun <reified T : View> AndroidExtensionsBase.findViewByIdCached(owner: AndroidExtensionsBase, id: Int): T =
    findViewByIdCached(owner, id, T::class.java)
