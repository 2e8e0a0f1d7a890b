/*
 * A navigation flow that pushes a fragment through the host's DhBaseActionListener, with an
 * optional animation (the listener's default when null) and back-stack tag.
 */
package com.ixlato.lib.mvvm

import androidx.fragment.app.Fragment
import com.ixlato.lib.component.ui.DhFragmentAnimation

abstract class FlowFragment : Mvvm.Flow {

    abstract fun getFragment(): Fragment

    open val animation: DhFragmentAnimation? = null

    open val fragmentTag: String? = null
}
