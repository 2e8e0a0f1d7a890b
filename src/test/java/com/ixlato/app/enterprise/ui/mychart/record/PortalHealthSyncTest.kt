/*
 * The background health sync: the patient links Health Connect on Linked Apps and Devices; the app
 * schedules its periodic sync job, and the job reads the device's readings from Health Connect and
 * sends them to the organization's server (the stand-in).
 */
package com.ixlato.app.enterprise.ui.mychart.record

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.os.PersistableBundle
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.HealthConnectFeatures
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.response.ReadRecordsResponse
import androidx.health.connect.client.units.Mass
import com.ixlato.app.enterprise.testing.ComposeLayout
import com.ixlato.app.enterprise.testing.Portal
import com.ixlato.app.enterprise.testing.Program
import com.ixlato.app.enterprise.testing.ProgramReset
import com.ixlato.app.enterprise.testing.Taps
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.healthlinks.HealthDataSyncService
import epic.mychart.android.library.healthlinks.HealthLinksActivity
import epic.mychart.android.library.healthlinks.onboarding.HealthConnectOnboardingActivity
import epic.mychart.android.library.utilities.ThisDeviceStore
import java.lang.reflect.Proxy
import java.time.Instant
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** The device's Health Connect app: it grants reading weight and holds one weight of 154 lb taken an hour ago. */
@Implements(className = "androidx.health.connect.client.HealthConnectClient\$Companion")
class DeviceHealthData {
    /**
     * Both getOrCreate overloads return the same fake client, so the app reads the data below
     * whichever one it calls.
     */
    @Implementation
    fun getOrCreate(context: Context): HealthConnectClient = client

    @Implementation
    fun getOrCreate(context: Context, providerPackageName: String): HealthConnectClient = client

    companion object {
        /**
         * A single manual weight of 154 lb, timed an hour before the companion is first used.
         */
        private val weight = WeightRecord(Instant.now().minusSeconds(3600), null, Mass.pounds(154.0), Metadata.manualEntry())

        /**
         * This builds a dynamic proxy of an interface. Every method answers from its name alone
         * and ignores its arguments. For a suspend method, returning a plain value counts as
         * finishing at once, because only COROUTINE_SUSPENDED would mean waiting.
         */
        private fun <T> fake(type: Class<T>, answer: (String) -> Any?): T =
            type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ -> answer(method.name) })

        /**
         * getGrantedPermissions answers with read-weight only. Every other permission call gets
         * null.
         */
        private val permissions = fake(PermissionController::class.java) {
            if (it == "getGrantedPermissions") setOf(HealthPermission.getReadPermission(WeightRecord::class)) else null
        }
        /**
         * Every feature-status query answers FEATURE_STATUS_UNAVAILABLE.
         */
        private val features = fake(HealthConnectFeatures::class.java) { HealthConnectFeatures.FEATURE_STATUS_UNAVAILABLE }
        /**
         * readRecords gives the one weight with a null page token, so there is no further page.
         * getChangesToken gives changes-1, aggregation gives an empty list, and any other method
         * gives null.
         */
        val client: HealthConnectClient = fake(HealthConnectClient::class.java) {
            when (it) {
                "getPermissionController" -> permissions
                "getFeatures" -> features
                "readRecords" -> ReadRecordsResponse(listOf(weight), null)
                "getChangesToken" -> "changes-1"
                "aggregateGroupByPeriod" -> emptyList<Any>()
                else -> null
            }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PortalHealthSyncTest {

    @After
    fun reset() = ProgramReset.clear()

    @Test
    @Config(shadows = [DeviceHealthConnect::class, DeviceHealthData::class], instrumentedPackages = ["androidx.health.connect.client"])
    fun linkingHealthConnectSchedulesTheSyncThatSendsTheDevicesReadings() {
        Program.standIn("home", "portal", "portal-record-links", "portal-health-links", "portal-hsync-link").use { server ->
            Program.startFromSplash()
            val home = Portal.signIn(server)
            Taps.tap(home.get(), "Linked Apps and Devices")
            val links = Program.open<HealthLinksActivity>(Program.nextScreen())
            Taps.waitForText(links.get(), "Connect Health Connect to Enterprise")
            Taps.tap(links.get(), "Connect")
            val onboardingIntent = Program.nextScreen()
            val onboarding = Program.open<HealthConnectOnboardingActivity>(onboardingIntent)
            ComposeLayout.waitForText(onboarding.get(), "Connect to Health Connect")
            Taps.tap(onboarding.get(), "Connect")
            // The onboarding's result is handed back to the links screen by hand, with the
            // onboarding's own result code, for the intent that started it. Only after this is the
            // scheduler checked for a job.
            shadowOf(links.get()).receiveResult(onboardingIntent, shadowOf(onboarding.get()).resultCode, null)

            val scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java)!!
            // The job is polled for, so scheduling that happens after the result still counts.
            // Only the first pending job is checked.
            val job = Program.waitFor { scheduler.allPendingJobs.firstOrNull() }
            assertEquals(HealthDataSyncService::class.java.name, job.service.className)
            // 30 minutes is 1,800,000 ms.
            assertEquals(TimeUnit.MINUTES.toMillis(30), job.intervalMillis)

            MyChartManager.setServerUrl(null) // the job runs later, when no one need be signed in
            // The service is built and created as the system would create it. Nothing runs until
            // onStartJob.
            val service = Robolectric.buildService(HealthDataSyncService::class.java).create().get()
            // In the JobService contract, false tells the scheduler that no work remains.
            assertFalse(service.onStartJob(parameters(job.id, job.extras))) // the first run after linking is skipped
            // true means the work goes on off this call, so the upload is waited for below.
            assertTrue(service.onStartJob(parameters(job.id, job.extras)))
            // The path ends in the device id, so it is first matched by substring and then checked
            // in full.
            val sent = Program.waitFor { server.requests().firstOrNull { "AddExternalReadings" in it.path!! } }
            assertEquals("/rest_2014/Flowsheets/AddExternalReadings/" + ThisDeviceStore.getDeviceId(), sent.path)
            val body = sent.body.readUtf8()
            // The body must name link LINK-7 and data type 32001.
            assertTrue(body, "<ExternalLinkID>LINK-7</ExternalLinkID>" in body && "<DataType>32001</DataType>" in body)
            // The first NumericValue element is parsed as a double within 0.01, so 154 and 154.0
            // both pass. The value must match the fake weight's 154 lb.
            assertEquals(154.0, Regex("<NumericValue>(.*?)<").find(body)!!.groupValues[1].toDouble(), 0.01)
        }
    }

    /** What the system hands the job when it runs it. */
    private fun parameters(id: Int, extras: PersistableBundle): JobParameters {
        // JobParameters has no public constructor. The one with the most parameters is chosen by
        // reflection and filled by type.
        val constructor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
        // The first int parameter is taken as the job id, and every other int gets 0.
        val jobId = constructor.parameterTypes.indexOf(Int::class.javaPrimitiveType)
        val args = constructor.parameterTypes.mapIndexed { i, type ->
            when (type) {
                // For example, with types (IBinder, int, PersistableBundle, int), jobId is 1.
                // Index 1 gets the id, the bundle gets the extras, the last int gets 0 and the
                // IBinder gets null.
                Int::class.javaPrimitiveType -> if (i == jobId) id else 0
                // Each boolean gets false, each PersistableBundle gets the job's extras, and any
                // other type gets null.
                Boolean::class.javaPrimitiveType -> false
                PersistableBundle::class.java -> extras
                else -> null
            }
        }
        // The constructor is not public, so it must be made accessible before it is called.
        constructor.isAccessible = true
        // The arguments are spread in parameter order.
        return constructor.newInstance(*args.toTypedArray()) as JobParameters
    }
}
