/*
 * Renders a debug screen that shows which API environment the app is pointed at, lets the user
 * reveal, copy and replace the auth token, and lists the known environments in a two-column grid.
 * The current build label comes from matching the provider's API key and base URL against the
 * environment list. The token panel is toggled by remembered state and animates in and out. A
 * typed token reaches the provider only when the keyboard action fires. Grid draws each
 * environment as a fixed-height card showing its pretty name.
 */
package com.ixlato.app.enterprise.debug.buildVariantSwitcher

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.debug.ApiEnvironment
import com.ixlato.lib.milton.common.theme.CommonSize

/**
 * Padding used around the texts and around each grid card.
 */
private val CommonTopPadding = 10.dp
/**
 * Fixed height of every environment card in Grid, so all cells in the grid line up.
 */
internal val CommonCardHeight = 100.dp

/**
 * apiProvider supplies the key, base URL and token and receives typed tokens. context is used only
 * for the confirmation toast. environments feeds both the current-build lookup and the grid.
 */
@Composable
fun SwitchBuildVariantMainView(apiProvider: ApiProvider, context: Context, environments: List<ApiEnvironment>) {
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        val clipboardManager: ClipboardManager = LocalClipboardManager.current
        // Holds the text typed into the token field, starting empty. remember keeps it across
        // recompositions, and it is never written to the provider until the keyboard action runs.
        val clipboardState = remember { mutableStateOf(TextFieldValue("")) }
        // Starts false, so the token panel is collapsed until the chevron button flips it.
        val showClipboard = remember { mutableStateOf(false) }

        // The current build is the last environment whose key equals the provider's key and whose
        // base URL is a substring of the provider's URL. If entries A and B both match, B is
        // shown; with no match the label is empty.
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {


            // CURRENT BUILD
            val currentBuild: String =
                environments.lastOrNull {
                    (it.duetApiKey == apiProvider.apiKey) && apiProvider.baseUrl.contains(it.duetBaseUrl)
                }?.prettyName
                    ?: ""
            Row(modifier = Modifier.padding(horizontal = CommonSize.default, vertical = 0.dp).fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(
                    text = "CURRENT BUILD: $currentBuild",
                    modifier = Modifier.padding(CommonTopPadding),
                    color = MaterialTheme.colors.primary,
                    fontWeight = FontWeight.Bold
                )
                // Flipping showClipboard drives both the chevron icon and the AnimatedVisibility
                // below.
                IconButton(
                    onClick = {
                        showClipboard.value = showClipboard.value.not()
                    }
                ) {
                    // ExpandLess while the panel is open, ExpandMore while it is closed.
                    if (showClipboard.value) {
                        Icon(imageVector = Icons.Default.ExpandLess, contentDescription = null, tint = MaterialTheme.colors.primary)
                    } else {
                        Icon(imageVector = Icons.Default.ExpandMore, contentDescription = null, tint = MaterialTheme.colors.primary)
                    }
                }
            }

            // Expands with the default animation but collapses over 200 ms.
            AnimatedVisibility(
                visible = showClipboard.value,
                enter = expandVertically(),
                exit = shrinkVertically(
                    animationSpec = tween(200)
                )
            ) {
                Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // Read on every composition of the panel, so the shown token follows the
                    // provider; null is shown as an empty line.
                    val token: String = apiProvider.authToken ?: ""

                    Row(modifier = Modifier.padding(horizontal = CommonSize.default, vertical = 0.dp).fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Text(
                            text = token,
                            modifier = Modifier.padding(CommonTopPadding),
                            color = MaterialTheme.colors.primary
                        )

                        // The click reads the provider again instead of using token above, so it
                        // copies whatever the provider holds at click time; null copies an empty
                        // string.
                        IconButton(
                            onClick = {
                                // Copy the current auth token to the clipboard
                                clipboardManager.setText(AnnotatedString(apiProvider.authToken ?: ""))
                            }
                        ) {
                            Icon(imageVector = Icons.Default.ContentCopy, contentDescription = null)
                        }
                    }

                    // The Clear icon resets only this local field; the provider's token is left
                    // unchanged.
                    TextField(
                        value = clipboardState.value,
                        onValueChange = { clipboardState.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text(text = "Auth token") },
                        trailingIcon = {
                            IconButton(onClick = { clipboardState.value = TextFieldValue("") }) {
                                Icon(imageVector = Icons.Default.Clear, contentDescription = null)
                            }
                        },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions {
                            // KeyboardActions built from one lambda runs for whichever IME action
                            // fires, here Done. The field's full text is passed as is, so an empty
                            // field sends an empty string.
                            apiProvider.authToken = clipboardState.value.text
                            // Shown after setAuthToken returns, confirming the new value was
                            // handed to the provider.
                            Toast.makeText(context, "Auth token updated", Toast.LENGTH_SHORT).show()
                        }
                    )
                }
            }

            // BUILDS
            Grid(apiProvider, context, environments)
        }
    }
}

@Composable
fun Grid(apiProvider: ApiProvider, context: Context, environments: List<ApiEnvironment>) {
    // Two fixed columns; cells are composed lazily by index into environments.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2)
    ) {
        items(count = environments.size) { index ->
            val environment = environments[index]
            // Each card shows only the environment's prettyName, padded and at CommonCardHeight.
            Card(modifier = Modifier.padding(CommonTopPadding).height(CommonCardHeight)) {
                Text(
                    text = environment.prettyName,
                    modifier = Modifier.padding(CommonTopPadding),
                    color = MaterialTheme.colors.primary
                )
            }
        }
    }
}
