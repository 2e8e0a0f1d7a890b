package com.brivitra.patientengagement.core.file

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.brivitra.patientengagement.core.compat.getParcelableExtra as getParcelableExtraCompat
import com.brivitra.patientengagement.core.compose.bar.CoreTopBar
import com.brivitra.patientengagement.core.compose.bar.menu.CoreBarMenu
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton
import com.brivitra.patientengagement.core.component.ApplicationType
import com.brivitra.patientengagement.core.component.util.getComponentAPI
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.web.MimeType

/**
 * An activity that shows a file from a file Uri.
 */
class FileViewActivity: CoreActivity() {

  companion object {

    private const val FILE_VIEW_ACTIVITY_PREFIX = "FileViewActivity"

    private const val FILE_URI = "${FILE_VIEW_ACTIVITY_PREFIX}#FILE_URI"
    private const val FILE_MIME_TYPE = "${FILE_VIEW_ACTIVITY_PREFIX}#FILE_MIME_TYPE"
    private const val IS_POST_LOGIN = "${FILE_VIEW_ACTIVITY_PREFIX}#IS_POST_LOGIN"

    /**
     * Creates the intent to create a new instance of the [FileViewActivity].
     *
     * @param context the context to use
     * @param fileUri the file Uri
     * @param mimeType the MIME type of the file
     * @param isPostLogin true if this is being launched after login. Default is true. If launched after login while there is no active patient, the activity closes right away.
     */
    fun createIntent(
      context: Context,
      fileUri: Uri,
      mimeType: String,
      isPostLogin: Boolean = true
    ): Intent {
      return Intent(context, FileViewActivity::class.java).apply {
        putExtra(FILE_URI, fileUri)
        putExtra(FILE_MIME_TYPE, mimeType)
        putExtra(IS_POST_LOGIN, isPostLogin)
      }
    }

  }

  /**
   * Whether the activity should close because it was launched after login but the
   * component API reports no active patient.
   *
   * @return true if the activity should be closed.
   */
  private fun shouldRedirectToLogin(): Boolean {
    // A missing extra counts as post-login, and a null component API never triggers closing.
    return intent.getBooleanExtra(IS_POST_LOGIN, true) && getComponentAPI()?.hasActivePatient() == false
  }

  /**
   * Whether the bar menu may be shown: never in Bedside, only with an active patient
   * in MyChart, and always otherwise.
   */
  private fun isMenuAllowedForAppType(): Boolean {
    // With no component API the menu is allowed.
    return when (getComponentAPI()?.applicationType) {
      ApplicationType.Bedside -> false
      ApplicationType.MyChart -> getComponentAPI()?.hasActivePatient() == true
      else -> true
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // This check runs before the extras are read, so an activity with no active patient closes
    // even when the extras are valid.
    if (shouldRedirectToLogin()) {
      finish()
      return
    }
    // A missing uri or MIME type closes the activity instead of showing an empty viewer.
    val fileUri = intent.getParcelableExtraCompat(FILE_URI, Uri::class.java) as? Uri ?: run {
      finish()
      return
    }
    val mimeType = intent.getStringExtra(FILE_MIME_TYPE) ?: run {
      finish()
      return
    }

    setContent {
      ActivityContent(fileUri = fileUri, mimeType = mimeType)
    }
  }

  @Composable
  private fun ActivityContent(fileUri: Uri, mimeType: String) {
    val safeAreaModifier = with(SystemBarsUtils) {
      Modifier.addEdgeToEdgePadding(applyLeftEdgeToEdge = false, applyTopEdgeToEdge = false, applyBottomEdgeToEdge = false)
    }
    // The outer padding skips top, bottom and start; the content adds edge-to-edge padding without
    // bottom.
    Scaffold(
      modifier = safeAreaModifier,
      topBar = {
        CoreTopBar(
          title = fileUri.lastPathSegment.orEmpty(),
          actions = {
            CoreCloseIconButton({
              finish()
            })
            if (isMenuAllowedForAppType()) {
              CoreBarMenu()
            }
          },
        )
      }
    ) { innerPadding ->
      FileView(
          with(SystemBarsUtils) { Modifier.addEdgeToEdgePadding(applyBottomEdgeToEdge = false) }.padding(innerPadding),
          fileUri,
          MimeType.fromRawValue(mimeType),
      )
    }
  }

  override fun onUserInteraction() {
    super.onUserInteraction()
    // Every touch or key event restarts the idle timeout (clearSessionData resets its timer).
    getComponentAPI()?.clearSessionData()
  }
}
