/*
 * Contract a host screen implements so its fragments can control the toolbar, title, subtitle,
 * navigation bars and tabs, show errors and push new fragments.
 */
package com.ixlato.lib.component.ui

import androidx.fragment.app.Fragment

interface DhBaseActionListener {

    fun showToolbar(show: Boolean)

    @Deprecated("Use the LoadingManagerDelegate classes")
    fun showProgressIndicator(show: Boolean)

    fun showSubtitle(show: Boolean)

    fun setTitle(title: CharSequence?)

    fun setSubtitle(subtitle: CharSequence?)

    /**
     * Callers that omit the extra arguments get DhFragmentAnimation.HORIZONTAL and a null tag.
     */
    fun pushFragment(
        fragment: Fragment,
        animation: DhFragmentAnimation = DhFragmentAnimation.HORIZONTAL,
        tag: String? = null
    )

    fun displayError(error: String)

    fun showBottomNavigation(show: Boolean)

    fun showTopTabs(show: Boolean)
}
