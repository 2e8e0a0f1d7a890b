package epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.b1
import androidx.compose.foundation.layout.h
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.f2
import androidx.compose.runtime.j
import androidx.compose.runtime.q2
import androidx.compose.runtime.y
import androidx.compose.runtime.y3
import androidx.compose.ui.c
import androidx.compose.ui.i
import androidx.compose.ui.layout.f0
import androidx.compose.ui.node.g
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.compose.ComposableViewComponent
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonViewKt
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowViewKt
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager
import epic.mychart.android.library.utilities.LocationUtil
import kotlin.collections.r

class DisableAppointmentArrivalView : ComposableViewComponent() {
    companion object {
        /**
         * Gets an intent that will launch this view component.
         * @param context A Context to be used to create the intent.
         * @return The intent
         */
        fun makeIntent2(context: Context): Intent {
            // A fresh component instance is created for every intent.
            return ComponentActivity.makeIntent(context, DisableAppointmentArrivalView())
        }
    }

    override fun getTitle(composer: Composer, changed: Int): String {
        // The group opened here is closed by J before returning, so the group count stays
        // balanced.
        composer.T(987759988)
        if (ComposerKt.H()) {
            ComposerKt.Q(
                987759988,
                changed,
                -1,
                "epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival.DisableAppointmentArrivalView.getTitle (DisableAppointmentArrivalView.kt:47)"
            )
        }
        if (ComposerKt.H()) {
            ComposerKt.P()
        }
        composer.J()
        // The title is empty because the top bar is hidden and CapturedWorkflowView shows its own
        // title.
        return ""
    }

    override fun showCloseButton(): Boolean {
        return false
    }

    override fun showTopBar(): Boolean {
        return false
    }

    override fun ComposableContent(f: Float, composer: Composer, changed: Int) {
        var dirty: Int = changed
        val composer1: Composer = composer.p(-1821789107)
        // Bits 4 and 5 describe whether this instance changed, and they are computed only when the
        // caller left them unset. 32 means changed and 16 means same.
        if ((changed and 48) == 0) {
            dirty = (if (composer1.S(this)) 32 else 16) or changed
        }
        // The composition is skipped only when this instance is unchanged and the composer allows
        // it. The float parameter f is not checked here.
        if ((dirty and 17) == 16 && composer1.s()) {
            composer1.A()
        } else {
            if (ComposerKt.H()) {
                ComposerKt.Q(
                    -1821789107,
                    dirty,
                    -1,
                    "epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival.DisableAppointmentArrivalView.ComposableContent (DisableAppointmentArrivalView.kt:65)"
                )
            }
            // Box that fills the available space and hosts the captured workflow
            val modifierCompanion: i.a = i.a
            // The box fills the maximum size, and its measure policy aligns content to the start
            // alignment and does not propagate minimum constraints.
            val boxModifier: i = b1.f(modifierCompanion, 0.0f, 1, null)
            val measurePolicy: f0 = h.h(c.a.o(), false)
            val compositeKeyHash: Int = j.a(composer1, 0)
            val localMap: y = composer1.F()
            val materializedModifier: i = androidx.compose.ui.h.e(composer1, boxModifier)
            val nodeCompanion: g.a = g.q
            val nodeFactory = nodeCompanion.a()
            // Emitting a layout node requires an applier, and j.c reports the invalid state when
            // there is none.
            if (composer1.u() == null) {
                j.c()
            }
            composer1.r()
            // While inserting, the node is created from the factory. Otherwise the existing node
            // is reused.
            if (composer1.m()) {
                composer1.x(nodeFactory)
            } else {
                composer1.H()
            }
            val updater: Composer = y3.a(composer1)
            y3.c(updater, measurePolicy, nodeCompanion.c())
            y3.c(updater, localMap, nodeCompanion.e())
            val setKeyHash = nodeCompanion.b()
            // The key hash is written only on insert or when it has changed, so unchanged
            // recompositions avoid redundant writes.
            if (updater.m() || updater.g() != compositeKeyHash) {
                updater.K(compositeKeyHash)
                updater.z(compositeKeyHash, setKeyHash)
            }
            y3.c(updater, materializedModifier, nodeCompanion.d())
            val title: String =
                (composer1.B(AndroidCompositionLocals_androidKt.g()) as Context)
                    .getString(R.string.wp_account_settings_disable_appointment_arrival_title)
            val onboardingImageLambda: Function3<Boolean, Composer, Int, Unit> =
                DisableAppointmentArrivalSingletons.getOnboardingImageLambda()
            val bodyLambda: Function2<Composer, Int, Unit> = DisableAppointmentArrivalSingletons.getBodyLambda()
            // The buttons lambda captures this component, so it is kept with tracking enabled and
            // key 428500763.
            val buttons: Function2<Composer, Int, Unit> = androidx.compose.runtime.internal.c.e(
                428500763,
                true,
                object : Function2<Composer, Int, Unit> {
                    override fun invoke(innerComposer: Composer, innerChanged: Int) {
                        if ((innerChanged and 3) == 2 && innerComposer.s()) {
                            innerComposer.A()
                        } else {
                            if (ComposerKt.H()) {
                                ComposerKt.Q(
                                    428500763,
                                    innerChanged,
                                    -1,
                                    "epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival.DisableAppointmentArrivalView.ComposableContent.<anonymous>.<anonymous> (DisableAppointmentArrivalView.kt:83)"
                                )
                            }
                            val disableText: String =
                                (innerComposer.B(AndroidCompositionLocals_androidKt.g()) as Context)
                                    .getString(R.string.wp_account_settings_disable_appointment_arrival_action)
                            val disablePriority: ButtonPriority = ButtonPriority.PRIMARY
                            val disableTone: ButtonTone = ButtonTone.NEGATIVE
                            innerComposer.T(1525845893)
                            val disableChanged: Boolean = innerComposer.S(this@DisableAppointmentArrivalView)
                            var rememberedDisable: Any? = innerComposer.g()
                            // The disable action is rebuilt only when the component instance
                            // changes or nothing is remembered yet. Otherwise the cached lambda
                            // keeps its identity and ButtonDetail stays equal across
                            // recompositions.
                            if (disableChanged || rememberedDisable === Composer.a.a()) {
                                val disableAction: () -> Unit = { disableArrival() }
                                rememberedDisable = disableAction
                                innerComposer.K(rememberedDisable)
                            }
                            @Suppress("UNCHECKED_CAST")
                            val onDisable: () -> Unit = rememberedDisable as () -> Unit
                            innerComposer.J()
                            val disableButton = ButtonDetail(
                                disableText, onDisable, null, disablePriority, disableTone, null, 4, null
                            )
                            val cancelText: String =
                                (innerComposer.B(AndroidCompositionLocals_androidKt.g()) as Context)
                                    .getString(R.string.wp_generic_button_title_cancel)
                            val cancelPriority: ButtonPriority = ButtonPriority.SECONDARY
                            val cancelTone: ButtonTone = ButtonTone.NEUTRAL
                            innerComposer.T(1525856411)
                            val cancelChanged: Boolean = innerComposer.S(this@DisableAppointmentArrivalView)
                            var rememberedCancel: Any? = innerComposer.g()
                            // Cancel uses the same caching rule. It only asks the host to set the
                            // title resource and does not change any setting.
                            if (cancelChanged || rememberedCancel === Composer.a.a()) {
                                val cancelAction: () -> Unit = {
                                    val componentHost: IComponentHost? = getComponentHost()
                                    componentHost?.setTitleResource(id)
                                }
                                rememberedCancel = cancelAction
                                innerComposer.K(rememberedCancel)
                            }
                            @Suppress("UNCHECKED_CAST")
                            val onCancel: () -> Unit = rememberedCancel as () -> Unit
                            innerComposer.J()
                            BasicButtonViewKt.BasicButtonView(
                                r.n(
                                    arrayOf(
                                        disableButton,
                                        ButtonDetail(cancelText, onCancel, null, cancelPriority, cancelTone, null, 4, null)
                                    )
                                ),
                                innerComposer,
                                ButtonDetail.`$stable`
                            )
                            if (ComposerKt.H()) {
                                ComposerKt.P()
                            }
                        }
                    }
                },
                composer1,
                54
            )
            composer1.T(-54530801)
            // This uses the dirty bits computed above, with 32 meaning this instance changed,
            // instead of calling S again.
            val thisChanged: Boolean = (dirty and 112) == 32
            var rememberedClose: Any? = composer1.g()
            if (thisChanged || rememberedClose === Composer.a.a()) {
                val closeAction: () -> Unit = {
                    val componentHost: IComponentHost? = getComponentHost()
                    componentHost?.setTitleResource(id)
                }
                rememberedClose = closeAction
                composer1.K(rememberedClose)
            }
            @Suppress("UNCHECKED_CAST")
            val onTopBarClick: () -> Unit = rememberedClose as () -> Unit
            composer1.J()
            // The remaining defaults come from the 896 mask. The top-bar flag is true and uses
            // onTopBarClick, which behaves like cancel.
            CapturedWorkflowViewKt.CapturedWorkflowView(
                CapturedWorkflowDetails(
                    title,
                    onboardingImageLambda,
                    bodyLambda,
                    buttons,
                    null,
                    true,
                    onTopBarClick,
                    false,
                    null,
                    null,
                    896,
                    null
                ),
                null,
                false,
                composer1,
                CapturedWorkflowDetails.`$stable`,
                6
            )
            // This closes the node opened above with r, and it must stay before the trace end and
            // the restart group end.
            composer1.Q()
            if (ComposerKt.H()) {
                ComposerKt.P()
            }
        }
        // The restart block recomposes with the original changed bits plus the force bit 1, so a
        // recomposition scoped to this block runs the content again.
        val endRestartGroup: q2? = composer1.w()
        endRestartGroup?.a(object : Function2<Composer, Int, Unit> {
            override fun invoke(restartComposer: Composer, force: Int) {
                this@DisableAppointmentArrivalView.ComposableContent(
                    f,
                    restartComposer,
                    f2.a(changed or 1)
                )
            }
        })
    }

    /**
     * Function to disable the appointment arrival feature.
     */
    private fun disableArrival() {
        // Turn off the setting.
        LocationUtil.setAppointmentArrivalEnabled(false)

        // Stop monitoring for appointments
        AppointmentArrivalMonitoringManager.stopMonitoring(requireContext())
        // requireContext is called again here even though the stop call above already needed it,
        // so both calls need the component to be attached.
        val context: Context = requireContext()

        // Broadcast the change
        BroadcastManager.sendBroadcast(
            context,
            "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_SETTINGS_CHANGED"
        )

        // Set the result and notify the host, if present.
        val activity: Activity? = getActivity()
        // RESULT_OK is set only when there is an activity. Without an activity the setting is
        // still turned off and the broadcast is still sent.
        activity?.setResult(Activity.RESULT_OK)
        val componentHost: IComponentHost? = getComponentHost()
        if (componentHost != null) {
            componentHost.setTitleResource(id)
        }
    }
}
