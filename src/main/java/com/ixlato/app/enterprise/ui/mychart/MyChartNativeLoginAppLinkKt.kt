/*
 * Tells whether a URI's authority matches the MyChart native login link.
 */
@file:JvmName("MyChartNativeLoginAppLinkKt")

package com.ixlato.app.enterprise.ui.mychart

import android.net.Uri

fun Uri.isMyChartNativeLogin(): Boolean = authority == MyChartNativeLoginAppLink.AUTHORITY
