/*
 * Builds provider in-app link strings and turns a parsed link back into a navigation flow. The
 * builders write the authority, a type segment and an id, with optional name and header-action
 * query parameters. toFlow reads those pieces back through the Uri extensions and picks a detail,
 * specialty or location, schedule, or main flow, as a fragment push or an activity modal. Any link
 * whose type or id does not match falls through to the main screen.
 */
package com.ixlato.lib.providers

import android.net.Uri
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.common.action.CommonActionInternalAppLink.Navigation.MODAL
import com.ixlato.lib.common.action.CommonActionInternalAppLink.Navigation.PUSH
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.providers.ui.ProvidersActivity
import com.ixlato.lib.providers.ui.detail.ProvidersDetailFragment
import com.ixlato.lib.providers.ui.detail.ProvidersDetailParams
import com.ixlato.lib.providers.ui.main.ProvidersMainFragment
import com.ixlato.lib.providers.ui.main.ProvidersMainParams
import com.ixlato.lib.providers.ui.schedule.ProviderScheduleFragment
import com.ixlato.lib.providers.ui.specialty.ProviderSpecialtyParams
import com.ixlato.lib.providers.ui.specialty.ProvidersSpecialtyFragment
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object ProvidersAppLink {

    const val AUTHORITY = "doctors"
    const val SPECIALTY = "specialty"
    const val DETAIL = "detail"
    const val LOCATION = "location"
    const val APPT = "appointment"
    const val NAME_PARAM = "name"
    const val ACTION_PARAM = "header_button"

    fun specialty(id: String, name: String): String = "$AUTHORITY/$SPECIALTY/$id?$NAME_PARAM=${Uri.encode(name)}"

    /**
     * The action is put into the string through its toString, and the name goes in URL-encoded.
     */
    fun specialtyWithAction(id: String, name: String, action: CommonAction): String = "$AUTHORITY/$SPECIALTY/$id?$NAME_PARAM=${Uri.encode(name)}&$ACTION_PARAM=$action"

    /**
     * The name query is added only when name is non-null, so detail("7") gives "doctors/detail/7"
     * and detail("7", "X") gives "doctors/detail/7?name=X".
     */
    fun detail(id: String, name: String? = null): String = "$AUTHORITY/$DETAIL/$id" + if (name == null) "" else "?$NAME_PARAM=${Uri.encode(name)}"

    fun appt(id: String): String = "$AUTHORITY/$APPT/$id"

    @CheckReturnValue
    fun toFlow(uri: Uri, name: String?, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> = Single.just(uri)
        .map {
            if (!it.isProvider()) throw IllegalArgumentException("Error link: $it is not a provider in-app link")
            val id = uri.getProviderId()
            // A name in the link's query wins over the name argument, which serves only as a
            // fallback.
            val name = uri.getProviderName() ?: name
            val action = uri.getProviderAction()

            when {
                (it.isProviderDetail() && id.isNotEmpty()) -> {
                    val params = ProvidersDetailParams(id, name)
                    when (navigation) {
                        PUSH -> ProvidersDetailFragment.Flow(params)
                        MODAL -> ProvidersActivity.FlowProviderDetail(params)
                    }
                }

                ((it.isProviderSpecialty() || it.isProviderLocation()) && id.isNotEmpty()) -> {
                    val params = ProviderSpecialtyParams(id, name, action, it.isProviderLocation())
                    when (navigation) {
                        PUSH -> ProvidersSpecialtyFragment.Flow(params)
                        MODAL -> ProvidersActivity.FlowProviderSpecialty(params)
                    }
                }

                (it.isProviderAppt() && id.isNotEmpty()) -> {
                    when (navigation) {
                        PUSH -> ProviderScheduleFragment.Flow(id)
                        MODAL -> ProvidersActivity.FlowProviderSchedule(id)
                    }
                }

                else -> {
                    val params = ProvidersMainParams(id, name)
                    when (navigation) {
                        PUSH -> ProvidersMainFragment.Flow(params)
                        MODAL -> ProvidersActivity.FlowMain(params.name)
                    }
                }
            }
        }
}
