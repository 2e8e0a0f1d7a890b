/*
 * Meditations: the meditations link lists the categories with their exercises; a tap on one opens
 * the player. Starting an exercise starts the audio service, which posts its notification; closing
 * the notification tells the service to stop, and the player's pause button tells it to pause.
 */
package com.ixlato.lib.meditations

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.fragment.app.FragmentActivity
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Program
import org.junit.Assert.assertEquals
import com.ixlato.lib.content.ContentJobs.openLink
import com.ixlato.lib.content.ContentJobs.tap
import com.ixlato.lib.content.ContentJobs.until
import com.ixlato.app.enterprise.testing.ProgramReset
import android.app.NotificationManager
import com.ixlato.lib.meditations.ui.service.MeditationsAudioService
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class MeditationsTest {

    /** Clears what an earlier test's program left, and this one's for the tests after it. */
    @Before
    @After
    fun clearProgram() = ProgramReset.clear()

    @Test
    fun meditationsCategoriesOpenThePlayer() {
        Program.standIn("home", "content").use {
            openLink("meditations").use {
                tap(it.get(), "Calm Breathing")
                val player = until { shadowOf(Program.app).nextStartedActivity }
                assertEquals("MeditationsPlayerActivity", player.component!!.className.substringAfterLast('.'))
            }
        }
    }

    @Test
    fun startingAnExercisePlaysInTheAudioServiceWithItsNotification() {
        Program.standIn("home", "content").use {
            openLink("meditations").use {
                startCalmBreathing(it.get())
                val source = until { shadowOf(Program.app).nextStartedService }
                assertEquals(MeditationsAudioService::class.java.name, source.component!!.className)
                // The player hands the exercise to the service, which plays it (a stand-in track) and posts its notification.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media.example/calm.mp3"), ShadowMediaPlayer.MediaInfo(60000, 0))
                Robolectric.buildService(MeditationsAudioService::class.java, source).create().startCommand(0, 1)
                val notifications = shadowOf(Program.app.getSystemService(NotificationManager::class.java))
                val posted = until { notifications.allNotifications.firstOrNull() }
                assertEquals("Calm Breathing", shadowOf(posted).contentTitle)
                // Swiping the notification away tells the service to stop.
                posted.deleteIntent.send()
                val stop = until { shadowOf(Program.app).nextStartedService }
                assertEquals("stop", stop.getStringExtra("msg"))
            }
        }
    }

    @Test
    fun pausingThePlayingExerciseTellsTheServiceToPause() {
        Program.standIn("home", "content").use {
            openLink("meditations").use {
                val player = startCalmBreathing(it.get())
                until { shadowOf(Program.app).nextStartedService }
                // The playing exercise shows its pause icon: the one clickable with no role (the close button's is Button).
                val pause = until {
                    ComposeLayout.nodes(player.window.decorView)
                        .singleOrNull { n -> SemanticsActions.OnClick in n.config && SemanticsProperties.Role !in n.config }
                }
                pause.config[SemanticsActions.OnClick].action!!.invoke()
                val sent = until { shadowOf(Program.app).nextStartedService }
                assertEquals("pause", sent.getStringExtra("msg"))
            }
        }
    }

    /** Opens Calm Breathing from the meditations list in the player and taps its Start. */
    private fun startCalmBreathing(list: FragmentActivity): FragmentActivity {
        tap(list, "Calm Breathing")
        val player = Program.open<FragmentActivity>(until { shadowOf(Program.app).nextStartedActivity }).get()
        tap(player, "Start")
        return player
    }
}
