/*
 * Qualifier that routes DrawerType fields to DrawerItem's custom Moshi adapter.
 */
package com.ixlato.lib.homescreen.api.responses.drawer

import com.squareup.moshi.JsonQualifier

@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class DrawerItemType
