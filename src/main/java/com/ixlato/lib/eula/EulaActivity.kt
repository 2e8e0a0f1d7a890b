/*
 * Shows the EULA as a modal screen by hosting an EulaFragment. The launch intent is built in the
 * companion, and the Flow object hands that intent to the flow navigation system. Code that only
 * has a flow can start this activity through Flow.
 */
package com.ixlato.lib.eula

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.eula.ui.EulaFragment
import com.ixlato.lib.mvvm.FlowActivity

/**
 * An activity for showing a EULA inside a modal flow.
 */
public class EulaActivity : DhBaseActivity() {
  override fun onCreate (savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    showSubtitle(false)

    // On recreation the fragment manager restores the existing fragment, so adding one again here
    // would stack a duplicate.
    if (savedInstanceState == null) {
      val fragment = EulaFragment.newInstance()
      ActivityUtils.addFragment(
          supportFragmentManager,
          fragment,
          "",
          false,
          false
      )
    }
  }

  public companion object {
    public fun getLaunchIntent(context: Context): Intent {
      return Intent(context, EulaActivity::class.java)
    }
  }

  /**
   * This is the modal counterpart to EulaFragment.Flow and opens the EULA as a separate activity.
   */
  public object Flow : FlowActivity() {
    override fun getLaunchIntent(context: Context): Intent {
      return EulaActivity.getLaunchIntent(context)
    }
  }
}
