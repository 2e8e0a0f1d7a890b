/*
 * Shows a local file in Compose: PDFs go to PDFView, and any other type gets a zero-state message.
 * The user can share or save the file from that screen. Sharing passes through a warning alert;
 * once allowed, the file is copied into a UUID-named folder under a shared cache directory,
 * exposed through FileProvider, and sent with an ACTION_SEND chooser that also offers a
 * create-document save entry. The chooser's result returns to a launcher callback, which copies
 * the original file to the location the user picked. The copy result is cached for the
 * composition's lifetime, and its folder is deleted on disposal.
 */
package com.brivitra.patientengagement.core.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ApplicationType
import com.brivitra.patientengagement.core.component.util.getComponentAPI
import com.brivitra.patientengagement.core.compose.stringText
import com.brivitra.patientengagement.core.compose.alert.ShareWarningAlert
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.compose.button.custom.CoreShareButton
import com.brivitra.patientengagement.core.file.pdf.PDFView
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.brivitra.patientengagement.core.web.MimeType
import java.io.File
import java.nio.file.Files
import java.util.UUID

@Composable private fun getCurrentContext() = LocalContext.current
fun getDisplayFileName(context: Context, contentUri: Uri): String {
    // Falls back to the last path segment when the provider has no display name
    return context.contentResolver.query(
        contentUri,
        null,
        null,
        null,
        null
    )?.use { cursor ->
        cursor.moveToFirst()
        // A negative index means the provider has no display-name column; returning null from use
        // hands the choice to the fallback chain below.
        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (nameIndex < 0) {
            return@use null
        }
        cursor.getString(nameIndex)
    } ?: contentUri.lastPathSegment ?: ""
}
/**
 * EXTRA_TITLE only suggests a name; the document picker returns the chosen destination URI in the
 * result data.
 */
fun createSaveFileIntent(context: Context, contentUri: Uri, fileName: String): Intent {
    return Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        putExtra(Intent.EXTRA_TITLE, fileName)
        type = MimeType.getMimeType(context, contentUri)
    }
}
/**
 * Each missing piece ends the copy silently: a cancelled result, no destination, an unreadable
 * source or a destination that cannot be opened. Both streams are closed by use even if copyTo
 * throws, and the exception still reaches the caller.
 */
fun copyToSavedUri(context: Context, result: ActivityResult, fileUri: Uri) {
    if (result.resultCode != Activity.RESULT_OK) {
        return
    }
    val userSelectedSaveUri = result.data?.data ?: return
    val inputStream = context.contentResolver.openInputStream(fileUri) ?: return
    inputStream.use { input ->
        context.contentResolver.openOutputStream(userSelectedSaveUri)?.use { output ->
            input.copyTo(output)
        }
    }
}
fun shareFile(
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    contentUri: Uri
) {
    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the FileProvider URI placed in
    // EXTRA_STREAM; without it the target could not open the content.
    val intent = Intent(Intent.ACTION_SEND).apply {
        putExtra(Intent.EXTRA_STREAM, contentUri)
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        type = MimeType.getMimeType(context, contentUri)
    }
    // Launching through the result launcher, not startActivity, lets the chooser's result,
    // including a destination picked from the save entry, reach FileView's callback.
    val chooser = Intent.createChooser(intent, null)
    chooser.addChooserIntents(context, contentUri)
    launcher.launch(chooser)
}
/**
 * Any exception, such as toFile rejecting a non-file URI or Files.copy refusing an existing
 * target, becomes a failed Result instead of throwing. The copy keeps the source's last path
 * segment as its name, and FileProvider also receives that name as the display name.
 */
fun copyToShareDirectory(context: Context, shareDirectory: File, fileUri: Uri): Result<Uri> = runCatching {
    shareDirectory.mkdirs()
    val shareFileName = fileUri.lastPathSegment.toString()
    val shareFilePath = shareDirectory.resolve(shareFileName).toPath()
    Files.copy(fileUri.toFile().toPath(), shareFilePath)
    FileProvider.getUriForFile(
        context,
        FileUtil.getFileProviderAuthority(context),
        shareFilePath.toFile(),
        shareFilePath.fileName.toString()
    )
}
@Composable
fun FileView(
    modifier: Modifier = Modifier,
    fileUri: Uri,
    mimeType: MimeType
) {
    val theme = PEThemeProvider.getCurrentTheme()
    val context = getCurrentContext()
    // remember keeps one lazy per composition, so the random folder is picked once and reused by
    // every share attempt; lazy defers the directory lookup until a share or disposal reads it.
    val shareFile = remember {
        lazy {
            FileUtil.getOrCreateDirectory(
                context,
                FileUtil.FileType.MYCHART_INTERNAL_CACHE_SHARED
            ).resolve(UUID.randomUUID().toString())
        }
    }
    // Holds the last copy outcome: null before any attempt, success to reuse the shared URI,
    // failure to make the next attempt copy again.
    val shareResult = remember { mutableStateOf<Result<Uri>?>(null) }
    DisposableEffect(Unit) {
        // Reading value here forces the lazy, so the path is resolved even if nothing was shared;
        // deleteRecursively then removes the copied file and its folder.
        onDispose { shareFile.value.deleteRecursively() }
    }
    var isWarningVisible by remember { mutableStateOf(true) }
    val showShareWarning = remember { mutableStateOf(false) }
    // On RESULT_OK, the original fileUri, not the cached copy, is written to the destination
    // carried in the result data.
    val shareLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            copyToSavedUri(context, result, fileUri)
        }
    }
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(theme.getBrandedColor(IPETheme.BrandedColor.BACKGROUND_COLOR))
            .padding(8.dp)
    ) {
        // Only PDF has a viewer; any other type shows the zero state, whose link opens the same
        // share warning as the share button.
        when (mimeType) {
            MimeType.PDF -> {
                PDFView(pdfUri = fileUri)
            }
            else -> {
                ZeroStateView(
                    modifier = Modifier.align(Alignment.Center),
                    onShareClick = { showShareWarning.value = true },
                )
                isWarningVisible = false
            }
        }
        // A null component API gives a null type, which hides the share button.
        val applicationType = getComponentAPI()?.applicationType
        if (applicationType == ApplicationType.MyChart) {
            CoreShareButton(
                onClick = { showShareWarning.value = true },
                modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp)
            )
        }
        if (showShareWarning.value) {
            ShareWarningAlert(
                isPresentedState = showShareWarning,
                theme = theme,
                onAllowShare = {
                    // Copy again only when there is no copy yet or the last one failed
                    if (shareResult.value == null || shareResult.value?.isFailure == true) {
                        shareResult.value = copyToShareDirectory(context, shareFile.value, fileUri)
                    }
                    shareResult.value?.getOrNull()?.let { shareUri ->
                        shareFile(context, shareLauncher, shareUri)
                    } ?: run {
                        // When the copy failed, no chooser opens and a short error toast appears;
                        // the failure stays cached, so the next allow retries the copy.
                        Toast.makeText(
                            context,
                            context.getString(R.string.wp_file_view_share_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )
        }
    }
}
@Composable
private fun ZeroStateView(
    modifier: Modifier = Modifier,
    onShareClick: () -> Unit,
) {
    BoxWithConstraints(
        modifier = modifier.padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Image takes a fifth of the smaller available dimension
            val density = LocalDensity.current
            // With maxWidth 1000 px, maxHeight 2000 px and density 2.5, width is the smaller side,
            // so the image is 200 px, or 80 dp.
            val imageSize = if (this@BoxWithConstraints.constraints.maxWidth < this@BoxWithConstraints.constraints.maxHeight) {
                with(density) { (this@BoxWithConstraints.constraints.maxWidth * 0.2).toInt().toDp() }
            } else {
                with(density) { (this@BoxWithConstraints.constraints.maxHeight * 0.2).toInt().toDp() }
            }
            // The surrounding box is 1.5 times the image, 120 dp in that example, leaving room for
            // the circle drawn behind the image.
            Box(
                modifier = Modifier
                    .size(imageSize * 1.5f),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.folder_with_heart),
                    contentDescription = null,
                    modifier = Modifier
                        .size(imageSize)
                        .drawBehind {
                            // A radius of 0.75 of the image width gives a diameter 1.5 times the
                            // image, matching the box exactly: an 80 dp image at density 2.5 gets
                            // radius 150 px inside a 300 px box.
                            drawCircle(
                                color = Color.White,
                                radius = (this.size.width * 0.75).toFloat()
                            )
                        }
                )
            }
            stringText(
                text = stringResource(R.string.wp_file_view_file_cannot_be_displayed_title),
                modifier = Modifier.padding(top = 8.dp),
                fontRamp = FontRamp.H4,
                textAlign = TextAlign.Center
            )
            // The detailed message takes the application display name as its format argument; that
            // name is empty when no component API is available.
            stringText(
                text = stringResource(
                    R.string.wp_file_view_file_cannot_be_displayed_detailed,
                    getApplicationDisplayName()
                ),
                modifier = Modifier.padding(top = 8.dp),
                textAlign = TextAlign.Center
            )
            CoreButton(
                onClick = onShareClick,
                type = com.brivitra.patientengagement.core.ui.buttons.CoreButton.ButtonType.LINK,
                text = stringResource(R.string.wp_file_view_file_cannot_be_displayed_link),
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}
/**
 * Adds a create-document intent as EXTRA_INITIAL_INTENTS, so the chooser offers saving the file
 * beside the share targets, with the provider's display name as the suggested file name.
 */
fun Intent.addChooserIntents(context: Context, contentUri: Uri) {
    val saveFileName = getDisplayFileName(context, contentUri)
    val chooserIntents = createSaveFileIntent(context, contentUri, saveFileName)
    val initialIntents = arrayOf(chooserIntents)
    putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents)
}
/**
 * Asks the component API for the device label of its app context; a null API, or a null label,
 * yields an empty string.
 */
private fun getApplicationDisplayName(): String = getComponentAPI()?.getDeviceLabel(getComponentAPI()?.appContext) ?: ""
