/*
 * Builds a debug menu as rows appended to a lazy list. The rows are a button that hands a
 * build-variant flow to the caller, a block of version details, the messaging token with
 * tap-to-copy, and a checkbox bound to a network-notification preference. ExternalDebugView only
 * declares items and sends navigation through onClickFlow. The checkbox reads and writes through
 * ChuckerProvider, so that row recomposes whenever the provider's flow emits. The Moshi adapter
 * for ApiEnvironment lists is built once at file level and shared by every caller.
 */
package com.ixlato.app.enterprise.debug

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.ixlato.app.enterprise.debug.buildVariantSwitcher.SwitchBuildVariantFragment
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTypography
import com.ixlato.lib.mvvm.Mvvm
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.launch

/**
 * The Kotlin reflection factory lets Moshi map Kotlin classes without generated adapters, and
 * building the instance once avoids repeating that setup.
 */
private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
/**
 * A parameterized type is needed because the element type of List is erased at runtime, and
 * adapter(List::class.java) alone would not know to produce ApiEnvironment elements.
 */
val apiEnvJsonAdapter: JsonAdapter<List<ApiEnvironment>> = moshi.adapter(Types.newParameterizedType(List::class.java, ApiEnvironment::class.java))

/**
 * Declared on LazyListScope so callers can splice these rows into their own lazy list next to
 * other items; each item block becomes a separately composed entry.
 */
fun LazyListScope.ExternalDebugView(
    info: VersionInfo,
    fcmToken: String?,
    chuckerProvider: ChuckerProvider,
    onClickFlow: (Mvvm.Flow) -> Unit,
) {
    // This item has an empty body, so it adds a list entry that draws nothing.
    item {
    }

    item {
        // The button navigates nowhere itself; it passes SwitchBuildVariantFragment.Flow to
        // onClickFlow and leaves starting it to the caller.
        Button(
            onClick = {
                onClickFlow(SwitchBuildVariantFragment.Flow)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = CommonSize.large),
            content = {
                Text(text = "Change Build Variant")
            }
        )
    }

    item {
        VersionInfoView(
            info = info,
            modifier = Modifier
                .padding(bottom = CommonSize.large),
        )
    }

    item {
        // When fcmToken is null the item is still registered but composes nothing, so the number
        // of list items stays the same.
        fcmToken?.let {
            FcmTokenView(
                fcmToken = it,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }

    item {
        ChuckerPrefCheckbox(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = CommonSize.large),
            chuckerProvider = chuckerProvider
        )
    }
}

@Composable
private fun FcmTokenView(
    modifier: Modifier = Modifier,
    fcmToken: String,
) {
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current

    Text(
        text = "Firebase Cloud Messaging Token:",
        style = CommonTypography.medium.semiBold,
    )
    // Tapping the row copies the token to the clipboard.
    Row(
        modifier = modifier
            .clickable {
                // The Compose clipboard takes annotated text, so the plain token is wrapped before
                // it is stored.
                clipboardManager.setText(AnnotatedString(fcmToken))
                Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_LONG).show()
            },
        horizontalArrangement = Arrangement.spacedBy(CommonSize.default),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the token all the width the icon leaves, so a long token wraps instead
        // of pushing the icon off screen.
        Text(
            text = fcmToken,
            modifier = Modifier.weight(1f),
        )
        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = null,
            modifier = Modifier.padding(
                horizontal = CommonSize.default,
                vertical = 0.dp
            ),
        )
    }
}

@Composable
private fun ChuckerPrefCheckbox(
    modifier: Modifier = Modifier,
    chuckerProvider: ChuckerProvider,
) {
    // The scope is tied to this composable, so a setEnabled call still running when the checkbox
    // leaves composition is cancelled.
    var coroutineScope = rememberCoroutineScope()

    // collectAsState shows false until the flow first emits, so the box can briefly appear
    // unchecked even when the setting is on.
    val checked by chuckerProvider.isEnabledFlow.collectAsState(false)
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
        modifier = modifier
    ) {
        Text(
            modifier = Modifier.weight(1f, true),
            text = "Is app network notification enabled: ",
            style = CommonTypography.medium.semiBold,
        )
        // The box holds no state of its own; a tap launches setEnabled, and the tick changes only
        // after isEnabledFlow emits the new value.
        Checkbox(
            checked = checked,
            onCheckedChange = { isChecked ->
                coroutineScope.launch {
                    chuckerProvider.setEnabled(isChecked)
                }
            },
            modifier = Modifier.padding(
                horizontal = CommonSize.default,
                vertical = 0.dp,
            )
        )
    }
}

@Composable
fun VersionInfoView(
    modifier: Modifier,
    info: VersionInfo,
) {
    // One Text per VersionInfo field, stacked in order, with the caller's modifier applied to the
    // whole block.
    Column(modifier = modifier) {
        Text(
            text = "Version Info:",
            style = CommonTypography.medium.semiBold,
        )
        Text("Version: ${info.version}")
        Text("Version Code: ${info.versionCode}")
        Text("Package Name: ${info.packageName}")
        Text("Epic Environment: ${info.epicVersion}")
        Text("API Version: ${info.apiVersion}")
        Text("Git Sha: ${info.gitSha}")
        Text("Report Crashes: ${info.reportCrashes}")
        Text("Send Firebase Analytics: ${info.sendFirebaseAnalytics}")
        Text("Send Gemini Analytics: ${info.sendGeminiAnalytics}")
    }
}
