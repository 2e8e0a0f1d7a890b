/*
 * Wraps one panel of a DrawerLayout, known by view id and gravity, and passes open and close
 * events for that panel only to an optional listener. setUpDrawer must run before isOpen, open,
 * close or toggle, because they read the lateinit layout. It also registers this object as a
 * listener on that layout, so the callbacks below fire.
 */
package com.ixlato.lib.component.drawer

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

abstract class DhBaseDrawer constructor(
    val drawerId: Int,
    val drawerGravity: Int,
    var listener: DhDrawerListener? = null
) : DrawerLayout.SimpleDrawerListener() {
    interface DhDrawerListener {
        fun onClosed()
        fun onOpened()
    }
    /**
     * Reading this before setUpDrawer throws UninitializedPropertyAccessException.
     */
    lateinit var drawerLayout: DrawerLayout

    open fun isOpen(): Boolean {
        return drawerLayout.isDrawerOpen(drawerGravity)
    }
    fun isClosed(): Boolean {
        return !isOpen()
    }
    fun setUpDrawer(parentDrawerLayout: DrawerLayout){
        drawerLayout = parentDrawerLayout
        drawerLayout.addDrawerListener(this)
    }

    open fun close(){
        if (isOpen()) {
            drawerLayout.closeDrawer(drawerGravity)
        }
    }
    open fun open(){
        if(isClosed()){
            drawerLayout.openDrawer(drawerGravity)
        }
    }

    /**
     * Open and close check the state again themselves, so the extra calls change nothing.
     */
    open fun toggle() {
        if(isOpen()){
            close()
        } else {
            open()
        }
    }

    open fun viewSetupOnPostCreate(){}

    /**
     * The layout reports events for every drawer it holds, and the id check keeps another panel's
     * events from reaching this listener.
     */
    override fun onDrawerClosed(drawerView: View) {
        if(drawerView.id == drawerId){
            val theListener = listener
            if (theListener != null) {
                theListener.onClosed()
            }
        }
    }
    override fun onDrawerOpened(drawerView: View) {
        if(drawerView.id == drawerId){
            val theListener = listener
            if (theListener != null) {
                theListener.onOpened()
            }
        }
    }
}
