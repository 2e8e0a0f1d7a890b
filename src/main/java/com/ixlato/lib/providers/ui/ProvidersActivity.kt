/*
 * Hosts the providers feature in one activity and picks its first screen from the launch intent's
 * extras. Callers build that intent with a companion helper, or with a Flow class that wraps one,
 * and each helper sets a single extra. On a fresh start, onCreate reads all four extras and adds
 * the matching fragment. A recreated activity adds nothing and keeps whatever the fragment manager
 * restored.
 */
package com.ixlato.lib.providers.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.providers.ui.detail.ProvidersDetailFragment
import com.ixlato.lib.providers.ui.detail.ProvidersDetailParams
import com.ixlato.lib.providers.ui.main.ProvidersMainFragment
import com.ixlato.lib.providers.ui.main.ProvidersMainParams
import com.ixlato.lib.providers.ui.schedule.ProviderScheduleFragment
import com.ixlato.lib.providers.ui.specialty.ProviderSpecialtyParams
import com.ixlato.lib.providers.ui.specialty.ProvidersSpecialtyFragment

class ProvidersActivity : DhBaseActivity() {
    companion object {
        private const val EXTRA_NAME = "extra_name"
        /**
         * The name may be null; when no other extra is present, onCreate opens the main screen and
         * passes this name on through ProvidersMainParams.
         */
        fun getLaunchIntentMain(context: Context, name: String?): Intent {
            return Intent(context, ProvidersActivity::class.java)
                .putExtra(EXTRA_NAME, name)
        }

        private const val EXTRA_DETAIL_PARAMS = "extra_detail_params"
        fun getLaunchIntentDetail(context: Context, params: ProvidersDetailParams): Intent {
            return Intent(context, ProvidersActivity::class.java)
                .putExtra(EXTRA_DETAIL_PARAMS, params as Parcelable)
        }

        private const val EXTRA_SPECIALTY_PARAMS = "extra_specialty_params"
        fun getLaunchIntentSpecialty(context: Context, params: ProviderSpecialtyParams): Intent {
            return Intent(context, ProvidersActivity::class.java)
                .putExtra(EXTRA_SPECIALTY_PARAMS, params as Parcelable)
        }

        private const val EXTRA_SCHEDULE_PARAMS = "extra_is_schedule"
        /**
         * The provider id is stored as a plain string, and onCreate treats any non-null value
         * under this key as a request for the schedule screen.
         */
        fun getLaunchIntentSchedule(context: Context, providerId: String): Intent {
            return Intent(context, ProvidersActivity::class.java)
                .putExtra(EXTRA_SCHEDULE_PARAMS, providerId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSubtitle(false)
        // Skipped when restoring from saved state, because the fragment manager brings back the
        // fragment added earlier and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            val name = intent.getStringExtra(EXTRA_NAME)
            // On API 33 and later, the typed lookup is used; older versions use the deprecated
            // untyped call, whose safe cast yields null when the extra is missing or of another
            // type.
            val detailParams: ProvidersDetailParams? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(EXTRA_DETAIL_PARAMS, ProvidersDetailParams::class.java)
            } else {
                @Suppress("DEPRECATION") intent.getParcelableExtra<Parcelable>(EXTRA_DETAIL_PARAMS) as? ProvidersDetailParams
            }
            val specialtyParams: ProviderSpecialtyParams? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(EXTRA_SPECIALTY_PARAMS, ProviderSpecialtyParams::class.java)
                } else {
                    @Suppress("DEPRECATION") intent.getParcelableExtra<Parcelable>(EXTRA_SPECIALTY_PARAMS) as?
                            ProviderSpecialtyParams
                }
            val scheduleParams = intent.getStringExtra(EXTRA_SCHEDULE_PARAMS)
            // Order decides the screen: an intent carrying both specialty and detail params opens
            // the specialty screen, and the main screen opens only when none of the other three
            // extras is set.
            val initialFragment: DhBaseFragment = when {
                specialtyParams != null ->
                    ProvidersSpecialtyFragment.newInstance(specialtyParams)
                detailParams != null -> ProvidersDetailFragment.newInstance(detailParams)
                scheduleParams != null ->
                    ProviderScheduleFragment.newInstance(scheduleParams)
                else -> ProvidersMainFragment.newInstance(ProvidersMainParams(null, name))
            }
            ActivityUtils.addFragment(supportFragmentManager, initialFragment, "", false, false)
        }
    }

    /**
     * Begin flow to Providers Main.
     */
    data class FlowMain(val name: String?) : FlowActivity() {
        /**
         * Each Flow class delegates to a companion helper, so launching through a flow builds the
         * same intent as calling the helper directly.
         */
        override fun getLaunchIntent(context: Context) = getLaunchIntentMain(context, name)
    }

    /**
     * Begin flow to Providers Detail.
     */
    data class FlowProviderDetail(val params: ProvidersDetailParams) : FlowActivity() {
        override fun getLaunchIntent(context: Context) = getLaunchIntentDetail(context, params)
    }

    /**
     * Begin flow to Providers Specialty.
     */
    data class FlowProviderSpecialty(val params: ProviderSpecialtyParams) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent {
            return getLaunchIntentSpecialty(context, params)
        }
    }
    data class FlowProviderSchedule(val providerId: String) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent {
            return getLaunchIntentSchedule(context, providerId)
        }
    }
}
