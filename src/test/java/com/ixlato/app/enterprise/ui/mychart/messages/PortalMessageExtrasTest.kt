/*
 * What a message holds beyond its text, signed in and opened from the inbox: a reply carries a
 * photo taken with the camera, a photo chosen from the gallery and a chosen video (the compose
 * screen's attach choices), and all three are sent; a received attachment is loaded and opens in
 * the device's viewer; the message's questionnaire task opens its mobile web page.
 */
package com.ixlato.app.enterprise.ui.mychart.messages

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.brivitra.patientengagement.core.R
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import com.ixlato.app.enterprise.testing.WebPages
import com.ixlato.stubs.server.StandInServer
import epic.mychart.android.library.messages.ComposeActivity
import epic.mychart.android.library.messages.MessagesActivity
import epic.mychart.android.library.messages.WebMessageTasksActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/**
 * Checks a message's attachments and tasks, starting from the care team's message opened in the
 * inbox with the shared answer sets. The reply test attaches three files. For each one, attach
 * waits for the remaining-count hint, taps the + thumbnail, picks the choice, feeds the picker a
 * result and accepts the default label. The test then sends the reply and reads the file types and
 * labels back from the request. The other tests load a received attachment and check the view
 * intent and its bytes, or open the questionnaire task and wait for its web page and its login
 * token request.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalMessageExtrasTest {

    /**
     * Every test uses the same answer sets, spread into Program.standIn with *.
     */
    private val answers = arrayOf("home", "portal", "portal/messages", "portal-messages-extras")

    @Before
    fun reset() {
        // Clears the program before each test, then also clears FileProvider's static cache, as
        // the comment below says.
        ProgramReset.clear()
        // FileProvider keeps the folders of the first test's app (its own per-test data folder).
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun aReplyCarriesACameraPhotoAGalleryPhotoAndAVideo() {
        Program.standIn(*answers).use { server ->
            shadowOf(Program.app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
            shadowOf(Program.app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
            shadowOf(Program.app).grantPermissions(Manifest.permission.CAMERA)
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
            val inbox = openMessage(server)
            Taps.tap(inbox, "Reply")
            val compose = Program.open<ComposeActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == ComposeActivity::class.java.name }
            }).get()
            // Each hint states how many attachments are left (3, then 2, then 1), so waiting for
            // it proves that the previous attachment was added before the + is tapped again.
            attach(compose, "Tap + to attach a photo or video. You can attach 3 more.", "Take photo") { picker ->
                val photo = picker.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
                Program.app.contentResolver.openOutputStream(photo)!!.use { it.write(image("jpg")) }
                Intent()
            }
            // Gallery picks are returned as a content Uri in the result's data, built by shared().
            attach(compose, "You can attach 2 more.", "Choose photo") { Intent().setData(shared("chosen.gif", image("gif"))) }
            attach(compose, "You can attach 1 more.", "Choose video") {
                Intent().setData(shared("chosen.mp4", byteArrayOf(0, 0, 0, 24) + "ftypmp42".toByteArray()))
            }
            // Inserts at position 0, so any text already in the field follows the new words.
            compose.findViewById<EditText>(R.id.Compose_Message)!!.text.insert(0, "Here are the pictures.")
            shadowOf(compose).clickMenuItem(R.id.ComposeMenu_Send)
            Program.waitFor {
                ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)
                    ?.takeIf { it.text.toString() == "Your message has been sent." }
            }
            // Attachments switch the send to this endpoint, not /rest/SendMessage.
            val sent = server.requests().first { it.path == "/rest_2011/sendMessageWithAttachments" }.body.readUtf8()
            // The lazy groups pair each FileType with the Label that follows it, and \s* allows
            // whitespace between the two tags; for example, FileType JPG with Label Image 1 gives
            // "JPG Image 1".
            val files = Regex("<FileType>(.*?)</FileType>\\s*<Label>(.*?)</Label>").findAll(sent).map { it.groupValues[1] + " " + it.groupValues[2] }.toList()
            // The order follows the attachments. The two images are numbered 1 and 2, while the
            // video, counted on its own, is 1.
            assertEquals(listOf("JPG Image 1", "GIF Image 2", "MP4 Video 1"), files)
            assertTrue(sent, "Here are the pictures." in sent)
        }
    }

    @Test
    fun aReceivedAttachmentOpensInTheDevicesViewer() {
        Program.standIn(*answers).use { server ->
            val inbox = openMessage(server)
            // The attachment is loaded only after this tap, and only then does its name appear.
            Taps.tap(inbox, "Load 1 attachments")
            Taps.waitForText(inbox, "Visit summary")
            Taps.tap(inbox, "Visit summary")
            // Skips any intents started before the view intent and waits for the one with
            // ACTION_VIEW.
            val viewer = Program.waitFor { shadowOf(Program.app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
            assertEquals("Visit_summary.pdf", viewer.data!!.lastPathSegment)
            // Reads the opened Uri back through the content resolver, so this checks the bytes
            // that were actually handed to the viewer.
            assertEquals("%PDF-1.4\n", Program.app.contentResolver.openInputStream(viewer.data!!)!!.reader().readText())
        }
    }

    @Test
    fun theMessagesQuestionnaireOpensItsWebPage() {
        Program.standIn(*answers).use { server ->
            val inbox = openMessage(server)
            // Called before Answer is tapped, so the task's page can load.
            WebPages.online()
            Taps.waitForText(inbox, "Visit questionnaire")
            Taps.tap(inbox, "Answer")
            val task = Program.open<WebMessageTasksActivity>(Program.waitFor {
                shadowOf(Program.app).nextStartedActivity?.takeIf { it.component?.className == WebMessageTasksActivity::class.java.name }
            }).get()
            // The page's token, t6, comes from the login token answer, and the request for it is
            // checked next.
            WebPages.waitForUrl(task, "https://portal.example/MyChart/Questionnaire?token=t6")
            val asked = server.requests().first { it.path == "/rest_2015/GetMyChartLoginToken" }.body.readUtf8()
            // The request body must name both m1 and t1.
            assertTrue(asked, "m1" in asked && "t1" in asked)
        }
    }

    /** Signs in, opens the inbox from the springboard and the care team's message in it. */
    private fun openMessage(server: StandInServer): Activity {
        // The same path as the other tests: splash, sign-in, then Messages on the springboard.
        Program.startFromSplash()
        val home = Portal.signIn(server).get()
        Taps.waitForText(home, "Messages")
        Taps.tap(home, "Messages")
        val inbox = Program.open<MessagesActivity>(Program.nextScreen()).get()
        Taps.waitForText(inbox, "Your visit follow-up")
        Taps.tap(inbox, "Your visit follow-up")
        // The body text shows only once the message is open in the inbox.
        Taps.waitForText(inbox, "Please drink more water and rest for two days.")
        return inbox
    }

    /** Taps the + thumbnail once [hint] shows, picks [choice], answers the picker with [result] and keeps the default label. */
    private fun attach(compose: Activity, hint: String, choice: String, result: (Intent) -> Intent) {
        Taps.waitForText(compose, hint)
        // The last child of the attachment list is the + thumbnail.
        val list = compose.findViewById<LinearLayout>(R.id.Compose_AttachmentList)!!
        list.getChildAt(list.childCount - 1).performClick()
        // Requires a showing dialog that has a list, so that an earlier label dialog is not picked
        // up instead.
        val types = Program.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.listView != null } }
        val items = types.listView.adapter
        types.listView.performItemClick(null, (0 until items.count).first { items.getItem(it).toString() == choice }, 0)
        // waitFor polls until the attach choice has started its picker for a result.
        val picker = Program.waitFor { shadowOf(compose).nextStartedActivityForResult }
        // Hands the result straight back to the compose screen as RESULT_OK, with the intent built
        // by result from the picker's own intent.
        shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK, result(picker.intent))
        // The label prompt is found by its "Add a label" text, because the type list is also an
        // AlertDialog.
        val label = Program.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && "Add a label" in Program.texts(it.window!!.decorView) } }
        // Accepting keeps the default label, so labels such as Image 1 come from the app.
        label.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /** A one-pixel picture in the [format] given. */
    private fun image(format: String): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), format, it) }.toByteArray()

    /** A file the gallery shares with the app. */
    private fun shared(name: String, bytes: ByteArray): Uri {
        // Writes the bytes under the app's cache folder, which the provider can share.
        val file = File(Program.app.cacheDir, name).apply { writeBytes(bytes) }
        // getUriForFile throws IllegalArgumentException if no provider has this authority or if
        // the file lies outside the provider's paths.
        return FileProvider.getUriForFile(Program.app, Program.app.packageName + ".epic.mychart.android.library.fileprovider", file)
    }
}
