/*
 * Drawer backed by an existing view, whose own id becomes the id matched in open and close events.
 */
package com.ixlato.lib.component.drawer

import android.view.View

class DhDrawerView constructor(
    val view: View,
    drawerGravity: Int,
    private val drawerOpenCloseListener: DhDrawerListener? = null
) : DhBaseDrawer(view.id, drawerGravity, drawerOpenCloseListener)
