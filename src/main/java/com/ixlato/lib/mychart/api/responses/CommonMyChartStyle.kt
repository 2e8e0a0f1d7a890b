/*
 * Models the server-provided styling of the MyChart login screen as a parcelable sealed interface.
 * Each implementation carries a version text and renders itself through toCompose, using the login
 * view models, the passcode listener and the current state. The nested UsernameRememberStyle and
 * BiometricStyle hold optional colours and text, mapped from snake_case JSON keys.
 */
package com.ixlato.lib.mychart.api.responses

import android.os.Parcelable

import androidx.compose.runtime.Composable

import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.setu.authenication.EpicLoginViewModel
import com.ixlato.lib.milton.setu.authenication.LoginPasscodeDialog
import com.ixlato.lib.mychart.ui.MyChartLoginViewModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = false)
sealed interface CommonMyChartStyle : Parcelable {
    companion object {
        const val KEY_TYPE = "type"
    }

    val versionText: MyChartLoginWaveStyle.VersionText?

    @Parcelize
    @JsonClass(generateAdapter = true)
    data class UsernameRememberStyle constructor(
        @Json(name = "background_color")
        val backgroundColor: CommonColor? = null,
        @Json(name = "accent_color")
        val accentColor: CommonColor? = null,
        @Json(name = "text")
        val text: CommonText? = null
    ) : Parcelable


    /**
     * Every field defaults to null, so a key missing from the JSON leaves that styling unset.
     */
    @Parcelize
    @JsonClass(generateAdapter = true)
    data class BiometricStyle constructor(
        @Json(name = "tint_color")
        val tintColor: CommonColor? = null,
        @Json(name = "text_style")
        val textStyle: CommonTextStyle? = null
    ) : Parcelable

    /**
     * Each implementation supplies its own Compose rendering from the given view models, listener
     * and state.
     */
    @Composable
    fun toCompose(
        loginViewModel: MyChartLoginViewModel,
        epicLoginViewModel: EpicLoginViewModel,
        passcodeDialogListener: LoginPasscodeDialog.Listener,
        state: MyChartLoginViewModel.State,
    )
}
