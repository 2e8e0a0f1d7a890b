/*
 * Hosts both message screens in one activity. Callers build an intent for either the message list
 * or one message's detail. On first creation, the activity picks which fragment to add by whether
 * detail params travel in that intent. The nested flow types wrap the same two intents for
 * FlowActivity navigation.
 */
package com.ixlato.lib.message.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.message.ui.detail.MessageDetailFragment
import com.ixlato.lib.message.ui.detail.MessageDetailParams
import com.ixlato.lib.message.ui.main.MessageMainFragment
import com.ixlato.lib.mvvm.FlowActivity

class MessageActivity: DhBaseActivity() {
    companion object {

        /**
         * Carries no extras, so onCreate finds no detail params and adds the main fragment.
         */
        fun getLaunchIntentMain(context: Context): Intent = Intent(context, MessageActivity::class.java)

        private const val EXTRA_DETAIL_PARAMS = "extra_detail_params"

        /**
         * Stored under the same key that onCreate reads back.
         */
        fun getLaunchIntentDetail(context: Context, params: MessageDetailParams): Intent {
            return Intent(context, MessageActivity::class.java)
                .putExtra(EXTRA_DETAIL_PARAMS, params as Parcelable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)

        // Fragments are added only on a fresh start, because after recreation the fragment manager
        // restores the earlier one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            // When launched with detail params, MessageDetailFragment gets added;
            // otherwise MessageMainFragment is shown.
            val detailParams = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33 and up use the typed overload. Older releases cast safely, so an extra of
                // the wrong type yields null and falls back to the main screen.
                intent.getParcelableExtra(EXTRA_DETAIL_PARAMS, MessageDetailParams::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>(EXTRA_DETAIL_PARAMS) as? MessageDetailParams
            }
            if (detailParams != null) {
                ActivityUtils.addFragment(
                    supportFragmentManager,
                    MessageDetailFragment.newInstance(detailParams),
                    "",
                    false,
                    false
                )
            } else {
                ActivityUtils.addFragment(
                    supportFragmentManager,
                    MessageMainFragment.newInstance(),
                    "",
                    false,
                    false
                )
            }
        }
    }

    object FlowMain: FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent {
            return getLaunchIntentMain(context)
        }
    }

    /**
     * Equal params make two flows compare equal, since this is a data class.
     */
    data class FlowDetail(
        val params: MessageDetailParams
    ): FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent {
            return getLaunchIntentDetail(context, params)
        }
    }
}
