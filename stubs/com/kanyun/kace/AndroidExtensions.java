/*
 * Stand-in for com.kanyun.kace:kace-runtime (AndroidExtensions): the interface that Activities and
 * Fragments implement, by delegation to AndroidExtensionsImpl, to serve synthetic view accessors.
 */
package com.kanyun.kace;

public interface AndroidExtensions extends AndroidExtensionsBase {
}
