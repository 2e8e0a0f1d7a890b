// Health Connect helpers of health links: SDK status, permissions, background access and reading the synced data.
package epic.mychart.android.library.healthlinks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.HealthConnectFeatures
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.*
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.lifecycle.lifecycleScope
import epic.mychart.android.library.R
import epic.mychart.android.library.trackmyhealth.FlowsheetReading
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource
import epic.mychart.android.library.trackmyhealth.TrackMyHealthUtils
import epic.mychart.android.library.utilities.DateUtil
import epic.mychart.android.library.utilities.SystemPreferences
import epic.mychart.android.library.utilities.ThisDeviceStore
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus
import java.time.Instant
import java.time.LocalDate
import java.time.Period
import java.time.ZoneId
import java.util.Date
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * lastClient is shared state: every request method and fetchReadings store their client in it, and
 * isBackgroundAccessUnsupported reads it.
 */
object HealthConnectUtils {

    /** Where the Health Connect app can be installed or updated from. */
    private const val PROVIDER_PACKAGE = "com.google.android.apps.healthdata"
    /**
     * Used both as the preference key of the stored access status and as the activity result
     * registry key of the background permission launcher.
     */
    private const val BACKGROUND_STATUS_KEY = "epic.mychart.android.library.healthlinks#BACKGROUND_ACCESS_STATUS"
    private const val BACKGROUND_SYNC_KEY = "epic.mychart.android.library.healthlinks#BACKGROUND_SYNC_ENABLED"
    /**
     * Holds a date string in ThisDeviceStore, which shouldShowOnboarding parses with the SERVER
     * format.
     */
    private const val SNOOZE_KEY = "epic.mychart.android.library.healthlinks#SNOOZE_DATE"

    /** The client last used, for questions about its features that come without a context. */
    private var lastClient: HealthConnectClient? = null

    enum class HealthConnectSdkStatus { AVAILABLE, UNINSTALLED, UPDATE_REQUIRED, UNAVAILABLE }

    /** Kotlin callers reach the helpers through this name. */
    @JvmStatic
    val helper: HealthConnectUtils get() = this

    @JvmStatic
    fun getSdkStatus(context: Context): HealthConnectSdkStatus {
        // The provider-update-required status is split by whether the provider package is
        // installed: installed gives UPDATE_REQUIRED, absent gives UNINSTALLED. Any status other
        // than available or that one gives UNAVAILABLE.
        return when (HealthConnectClient.getSdkStatus(context)) {
            HealthConnectClient.SDK_AVAILABLE -> HealthConnectSdkStatus.AVAILABLE
            HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> if (isProviderInstalled(context)) {
                HealthConnectSdkStatus.UPDATE_REQUIRED
            } else {
                HealthConnectSdkStatus.UNINSTALLED
            }
            else -> HealthConnectSdkStatus.UNAVAILABLE
        }
    }

    private fun isProviderInstalled(context: Context): Boolean = try {
        // getPackageInfo throws when the package is not installed, and any exception here is read
        // as not installed.
        context.packageManager.getPackageInfo(PROVIDER_PACKAGE, 0)
        true
    } catch (e: Exception) {
        false
    }

    /** Health Connect can be used on this device (installed, or installable/updatable). */
    @JvmStatic
    fun isHealthConnectEnabled(context: Context?): Boolean =
        context != null && getSdkStatus(context) != HealthConnectSdkStatus.UNAVAILABLE

    /** The store page of the Health Connect app, to install or update it. */
    @JvmStatic
    fun getInstallIntent(): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$PROVIDER_PACKAGE&url=healthconnect%3A%2F%2Fonboarding"))
            .setPackage("com.android.vending")

    /** The source of the current link, else Health Connect where the device and the organization allow it, else Google Fit. */
    @JvmStatic
    fun getDataSource(context: Context, linkSettings: GoogleFitSyncScheduler): FlowsheetReadingExternalSource {
        // The linked account's source is kept only when it is known. An UNKNOWN source, or no link
        // at all, falls through to a fresh choice.
        if (linkSettings.isAccountLinked) {
            val current = linkSettings.currentSource
            if (current != FlowsheetReadingExternalSource.UNKNOWN) return current
        }
        // Health Connect is picked only when it is usable here and ExternalAccountInfo.forSource
        // returns something for it. Otherwise the answer is Google Fit, even on a device where
        // Health Connect is usable.
        return if (isHealthConnectEnabled(context) && ExternalAccountInfo.forSource(FlowsheetReadingExternalSource.HEALTH_CONNECT) != null) {
            FlowsheetReadingExternalSource.HEALTH_CONNECT
        } else {
            FlowsheetReadingExternalSource.GOOGLE_FIT
        }
    }

    @JvmStatic
    fun getSourceName(context: Context, source: FlowsheetReadingExternalSource?): String = context.getString(
        when (source) {
            // A null source, or any other source, gets the debug name.
            FlowsheetReadingExternalSource.HEALTH_CONNECT -> R.string.wp_health_connect_name
            FlowsheetReadingExternalSource.GOOGLE_FIT -> R.string.wp_google_fit_name
            else -> R.string.wp_health_data_debug_name
        })

    /** Onboarding is offered while Health Connect can be used and the user has not snoozed it. */
    @JvmStatic
    fun shouldShowOnboarding(activity: Activity): Boolean {
        if (!isHealthConnectEnabled(activity)) return false
        // Only a snooze date after now hides onboarding; a null parse result or a date already
        // past shows it. Example: snoozed until tomorrow gives false, and snoozed until yesterday
        // gives true.
        val snoozeDate = DateUtil.parseDate(ThisDeviceStore.getPreferenceValue(SNOOZE_KEY, false), DateUtil.DateFormatType.SERVER)
        return snoozeDate == null || !snoozeDate.after(Date())
    }

    /** Keeps the row types this device can read: Health Connect record types, or Google Fit data sources. */
    @JvmStatic
    fun filterDataTypes(activity: Activity, dataTypes: IntArray): IntArray {
        // The check is made once, so every type is tested against one mapper: record types when
        // Health Connect is usable, Google Fit data sources otherwise. Kept types stay in their
        // input order.
        val healthConnect = isHealthConnectEnabled(activity)
        return dataTypes.filter {
            if (healthConnect) HealthConnectMapper.hasRecordType(it) else HealthConnectMapper.hasDataSource(it)
        }.toIntArray()
    }

    /**
     * Types without a record class drop out, and types that share a record class give one
     * permission.
     */
    private fun readPermissions(dataTypes: Set<Int>): Set<String> =
        dataTypes.mapNotNull { HealthConnectMapper.getRecordClass(it) }
            .map { HealthPermission.getReadPermission(it) }.toSet()

    /**
     * Asks for the read permissions of the data types; when all are granted already, the callback
     * gets the granted set at once without a prompt.
     */
    @JvmStatic
    fun requestPermissions(
        dataTypes: Set<Int>,
        client: HealthConnectClient,
        fragment: Fragment,
        launcher: ActivityResultLauncher<Set<String>>,
        callback: ActivityResultCallback<Set<String>>
    ) {
        lastClient = client
        // containsAll of an empty set is true, so when no data type maps to a record class, the
        // callback gets the granted set and no prompt opens.
        val permissions = readPermissions(dataTypes)
        // The check runs in the fragment's lifecycle scope, so it is cancelled if the fragment is
        // destroyed before the granted set arrives. In that case neither the callback nor the
        // launcher runs.
        fragment.lifecycleScope.launch {
            val granted = client.permissionController.getGrantedPermissions()
            if (granted.containsAll(permissions)) {
                callback.onActivityResult(granted)
            } else {
                launcher.launch(permissions)
            }
        }
    }

    @JvmStatic
    fun isBackgroundAccessUnsupported(): Boolean =
        lastClient?.features?.getFeatureStatus(HealthConnectFeatures.FEATURE_READ_HEALTH_DATA_IN_BACKGROUND) !=
            HealthConnectFeatures.FEATURE_STATUS_AVAILABLE

    @JvmStatic
    fun requestBackgroundAccess(
        client: HealthConnectClient,
        fragment: Fragment,
        launcher: ActivityResultLauncher<Set<String>>,
        callback: ActivityResultCallback<Set<String>>
    ) {
        lastClient = client
        fragment.lifecycleScope.launch {
            // Follows the same pattern as requestPermissions, for the single background
            // permission: if it is already granted, the set goes straight to the callback;
            // otherwise the launcher asks.
            val granted = client.permissionController.getGrantedPermissions()
            if (granted.contains(HealthPermission.PERMISSION_READ_HEALTH_DATA_IN_BACKGROUND)) {
                callback.onActivityResult(granted)
            } else {
                launcher.launch(setOf(HealthPermission.PERMISSION_READ_HEALTH_DATA_IN_BACKGROUND))
            }
        }
    }

    /** Asks the activity's user for background reading; a declined request is asked again only on retry. */
    @JvmStatic
    fun requestBackgroundAccess(activity: ComponentActivity, retry: Boolean) {
        // Without retry, only a stored PERMISSION_DECLINED stops the prompt; any other stored
        // status, GRANTED included, still prompts.
        if (!retry && getBackgroundAccessStatus() == HealthConnectBackgroundAccessStatus.PERMISSION_DECLINED) return
        lastClient = HealthConnectClient.getOrCreate(activity)
        var launcher: ActivityResultLauncher<Set<String>>? = null
        // The launcher is registered on the activity's result registry directly rather than
        // through a lifecycle owner, so it is not removed on its own. The callback unregisters it
        // after storing the outcome, which is why launcher is a var declared first.
        launcher = activity.activityResultRegistry.register(
            BACKGROUND_STATUS_KEY, PermissionController.createRequestPermissionResultContract()
        ) { granted ->
            setBackgroundAccessStatus(
                if (granted.contains(HealthPermission.PERMISSION_READ_HEALTH_DATA_IN_BACKGROUND)) HealthConnectBackgroundAccessStatus.GRANTED
                else HealthConnectBackgroundAccessStatus.PERMISSION_DECLINED)
            launcher?.unregister()
        }
        // Launched at once, so the registration and the prompt happen in the same call.
        launcher.launch(setOf(HealthPermission.PERMISSION_READ_HEALTH_DATA_IN_BACKGROUND))
    }

    @JvmStatic
    fun getBackgroundAccessStatus(): HealthConnectBackgroundAccessStatus =
        HealthConnectBackgroundAccessStatus.getEnum(SystemPreferences.getInt(BACKGROUND_STATUS_KEY, 0))

    @JvmStatic
    fun setBackgroundAccessStatus(status: HealthConnectBackgroundAccessStatus) {
        SystemPreferences.putInt(BACKGROUND_STATUS_KEY, status.value)
    }

    /** After unlinking, the background access disclosure is shown again on the next link. */
    @JvmStatic
    fun resetBackgroundAccessPrompt() {
        // Removing the key makes getBackgroundAccessStatus fall back to the default 0.
        SystemPreferences.remove(BACKGROUND_STATUS_KEY)
    }

    @JvmStatic
    fun isBackgroundSyncEnabled(): Boolean = SystemPreferences.getBoolean(BACKGROUND_SYNC_KEY, false)

    @JvmStatic
    fun setBackgroundSyncEnabled(enabled: Boolean) {
        // Kept under its own key, apart from the access status, so turning sync off leaves the
        // permission state as it was.
        SystemPreferences.putBoolean(BACKGROUND_SYNC_KEY, enabled)
    }

    /**
     * Reads the last daysToSync days of each field type from Health Connect: daily totals for
     * cumulative metrics, one reading per record otherwise. The changes token of each type read is
     * put in nextPageTokens for the next sync. Types with no readings are left out.
     */
    @JvmStatic
    fun fetchReadings(
        context: Context?,
        patientId: String,
        userKey: String,
        daysToSync: Int,
        fieldTypes: IntArray,
        unitsByType: Map<*, *>,
        client: HealthConnectClient,
        nextPageTokens: MutableMap<Any?, Any?>
    ): MutableMap<Int, List<FlowsheetReading>> = runBlocking {
        // runBlocking holds the caller's thread until every field type has been read.
        lastClient = client
        val result = HashMap<Int, List<FlowsheetReading>>()
        val zone = ZoneId.systemDefault()
        // Starts at local midnight daysToSync days back. With daysToSync 7 on a Wednesday
        // afternoon, reading starts at midnight of the previous Wednesday, so the span is seven
        // whole days plus today so far.
        val start = LocalDate.now(zone).minusDays(daysToSync.toLong()).atStartOfDay()
        for (fieldType in fieldTypes) {
            // A type with no record class is skipped outright: it gets no readings and no changes
            // token.
            val recordClass = HealthConnectMapper.getRecordClass(fieldType) ?: continue
            // The unit comes from unitsByType, keyed by the field type and cast to String, and is
            // resolved for Health Connect before any value is converted.
            val unit = HealthConnectMapper.resolveUnit(fieldType, unitsByType[fieldType] as String?, FlowsheetReadingExternalSource.HEALTH_CONNECT)
            val readings = ArrayList<FlowsheetReading>()
            try {
                val metric = HealthConnectMapper.getAggregateMetric(fieldType)
                if (metric != null) {
                    // Asks for one bucket per day from start. Each bucket becomes one reading at
                    // the day's start in the system zone, and a day whose aggregate is missing or
                    // of an unhandled type is skipped.
                    val days = client.aggregateGroupByPeriod(AggregateGroupByPeriodRequest(setOf(metric),
                        TimeRangeFilter.after(start), Period.ofDays(1)))
                    for (day in days) {
                        val value = aggregateValue(day.result.get(metric)) ?: continue
                        readings.add(FlowsheetReading(fieldType, day.startTime.atZone(zone).toInstant().toEpochMilli(),
                            HealthConnectMapper.convertValue(fieldType, value, unit), unit, true, null))
                    }
                } else {
                    val records = client.readRecords(ReadRecordsRequest(recordClass, TimeRangeFilter.after(start))).records
                    for (record in records) {
                        val time = recordTime(record) ?: continue
                        // For field type 32105, the systolic and diastolic values go together into
                        // one formatted pair in mmHg, and convertValue is not applied.
                        if (record is BloodPressureRecord && fieldType == 32105) {
                            readings.add(FlowsheetReading(fieldType, time.toEpochMilli(),
                                TrackMyHealthUtils.formatValuePair(record.systolic.inMillimetersOfMercury, record.diastolic.inMillimetersOfMercury),
                                unit, false, record.metadata))
                            continue
                        }
                        // Records whose value is null, such as a heart rate record with no
                        // samples, are skipped. For a blood pressure record, field type 32008
                        // takes the diastolic value and any other type takes the systolic.
                        val value = recordValue(record, fieldType) ?: continue
                        readings.add(FlowsheetReading(fieldType, time.toEpochMilli(),
                            HealthConnectMapper.convertValue(fieldType, value, unit), unit, false, record.metadata))
                    }
                }
                // The changes token is asked for only after the read succeeds. Any exception from
                // the read or the token request is logged when there is a context, and it drops
                // the whole type, including readings already collected for it.
                nextPageTokens[fieldType] = client.getChangesToken(ChangesTokenRequest(setOf(recordClass)))
            } catch (e: Exception) {
                if (context != null) HealthSyncLogger.writeLogFile(context, "Health Connect read of $fieldType failed: ${e.message}")
                continue
            }
            // A type read without error but with no readings is left out of the result, though its
            // token is still stored.
            if (readings.isNotEmpty()) result[fieldType] = readings
        }
        result
    }

    /**
     * Long is matched before Number. Length becomes meters and Duration becomes whole minutes,
     * truncated, so 90 seconds gives 1.0. Any other value type gives null, and the day is skipped.
     */
    private fun aggregateValue(value: Any?): Double? = when (value) {
        is Long -> value.toDouble()
        is androidx.health.connect.client.units.Length -> value.inMeters
        is java.time.Duration -> value.toMinutes().toDouble()
        is Number -> value.toDouble()
        else -> null
    }

    /**
     * Interval records (heart rate, active calories, floors, hydration) are dated by their end
     * time, and instant records by their time. Any other record type gives null, and the record is
     * skipped.
     */
    private fun recordTime(record: Record): Instant? = when (record) {
        is HeightRecord -> record.time
        is WeightRecord -> record.time
        is LeanBodyMassRecord -> record.time
        is BodyFatRecord -> record.time
        is HeartRateRecord -> record.endTime
        is BodyTemperatureRecord -> record.time
        is BasalBodyTemperatureRecord -> record.time
        is BloodPressureRecord -> record.time
        is RespiratoryRateRecord -> record.time
        is OxygenSaturationRecord -> record.time
        is BloodGlucoseRecord -> record.time
        is ActiveCaloriesBurnedRecord -> record.endTime
        is FloorsClimbedRecord -> record.endTime
        is RestingHeartRateRecord -> record.time
        is Vo2MaxRecord -> record.time
        is HydrationRecord -> record.endTime
        is HeartRateVariabilityRmssdRecord -> record.time
        else -> null
    }

    /** The value of a record in the base unit HealthConnectMapper.convertValue expects. */
    private fun recordValue(record: Record, fieldType: Int): Double? = when (record) {
        is HeightRecord -> record.height.inMeters
        is WeightRecord -> record.weight.inKilograms
        is LeanBodyMassRecord -> record.mass.inKilograms
        is BodyFatRecord -> record.percentage.value
        is HeartRateRecord -> record.samples.lastOrNull()?.beatsPerMinute?.toDouble()
        is BodyTemperatureRecord -> record.temperature.inCelsius
        is BasalBodyTemperatureRecord -> record.temperature.inCelsius
        is BloodPressureRecord -> if (fieldType == 32008) record.diastolic.inMillimetersOfMercury else record.systolic.inMillimetersOfMercury
        is RespiratoryRateRecord -> record.rate
        is OxygenSaturationRecord -> record.percentage.value
        is BloodGlucoseRecord -> record.level.inMillimolesPerLiter
        is ActiveCaloriesBurnedRecord -> record.energy.inKilocalories
        is FloorsClimbedRecord -> record.floors
        is RestingHeartRateRecord -> record.beatsPerMinute.toDouble()
        is Vo2MaxRecord -> record.vo2MillilitersPerMinuteKilogram
        is HydrationRecord -> record.volume.inLiters
        is HeartRateVariabilityRmssdRecord -> record.heartRateVariabilityMillis
        else -> null
    }
}
