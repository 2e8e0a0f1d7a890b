/*
 * Maps integer health-metric codes to display names, icons, default units, Google Fit data-source
 * IDs, scopes and value types, Health Connect record classes and aggregate metrics, and converts
 * values between units. Every lookup is a `when` over the same metric codes and falls back to
 * null, an empty string, 0 or false for codes it does not list. `resolveUnit` picks the unit a
 * reading is shown in, and `convertValue` scales the stored value into that unit. For Google Fit
 * sources, `isUnitCompatible` limits `resolveUnit` to units that `convertValue` can produce.
 * `getDataSourceId`, `getScope` and `getValueType` all cover the same eleven metric codes.
 */
package epic.mychart.android.library.healthlinks

import android.content.Context
import android.net.Uri
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.BasalBodyTemperatureRecord
import androidx.health.connect.client.records.BloodGlucoseRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.BodyTemperatureRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.FloorsClimbedRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.HeightRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.LeanBodyMassRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RespiratoryRateRecord
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.Vo2MaxRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.WheelchairPushesRecord
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.UnitConverter
import java.util.Date
import kotlin.reflect.KClass

object HealthConnectMapper {

    /**
     * Convert values between different units.
     */
    @Suppress("MagicNumber")
    @JvmStatic
    fun convertValue(metric: Int, value: Double, unit: FlowsheetReadingUnit?): Double {
        // The incoming value is taken to be in the metric's base unit: meters, kilograms, degrees
        // Celsius or millimoles per liter. Each branch passes it through unchanged when the target
        // unit is that base unit. Codes other than the five listed here are returned as is,
        // whatever `unit` is.
        return when (metric) {
            32000 -> when(unit) { // height
                // A null or unlisted unit falls to the `else` branch, so height with no unit comes
                // out in inches, as `metersToInches` computes. That matches
                // `getDefaultUnit(32000)`.
                FlowsheetReadingUnit.Meter -> value
                FlowsheetReadingUnit.Centimeter -> UnitConverter.metersToCentimeters(value)
                FlowsheetReadingUnit.Foot -> UnitConverter.metersToFeet(value)
                else -> UnitConverter.metersToInches(value)
            }

            // Any unit other than `Kilogram` or `Ounce`, including null, is treated as pounds,
            // which is also the default unit for 32001 in `getDefaultUnit`.
            32001 -> when(unit) { // weight
                FlowsheetReadingUnit.Kilogram -> value
                FlowsheetReadingUnit.Ounce -> UnitConverter.kilogramsToOunces(value)
                else -> UnitConverter.kilogramsToPounds(value)
            }

            // The `else` branch yields miles, which is also the default unit for 32019. The units
            // `isUnitCompatible` accepts here (`Meter`, `Kilometer`, `Foot`, `Mile`) are exactly
            // the four outcomes of this branch.
            32019 -> when(unit) { // total distance
                FlowsheetReadingUnit.Meter -> value
                FlowsheetReadingUnit.Kilometer -> UnitConverter.millimetersToMeters(value)
                FlowsheetReadingUnit.Foot -> UnitConverter.metersToFeet(value)
                else -> UnitConverter.metersToMiles(value)
            }

            // Only `DegreesCelsius` keeps the value. Every other unit, null included, converts to
            // Fahrenheit, the default for 32006.
            32006 -> when(unit) { // body temperature
                FlowsheetReadingUnit.DegreesCelsius -> value
                else -> UnitConverter.celsiusToFahrenheit(value)
            }

            // The `else` branch gives mg/dL, the default unit for 32012. A null unit therefore
            // still produces a converted number.
            32012 -> when(unit) { // blood glucose
                FlowsheetReadingUnit.MillimolesPerLiter -> value
                else -> UnitConverter.mmolToMgPerDl(value)
            }
            else -> {
                // Metrics such as pulse or steps, and any code not listed above, return the value
                // unchanged, with no regard to `unit`.
                value
            }
        }
    }

    /**
     * Determine the appropriate unit to use for a particular data type, based on the unit it was collected in.
     */
    @JvmStatic
    fun resolveUnit(metric: Int, unitName: String?, source: FlowsheetReadingExternalSource) : FlowsheetReadingUnit?{
        // A name that `fromString` cannot turn into a unit gives null here, and the metric's
        // default is then used. The result can still be null, because `getDefaultUnit` returns
        // null for codes it does not list.
        val unit = FlowsheetReadingUnit.fromString(unitName)
        if (unit == null) {
            return getDefaultUnit(metric)
        } else if (source == FlowsheetReadingExternalSource.GOOGLE_FIT && !isUnitCompatible(metric, unit)) {
            // Only Google Fit readings are checked for compatibility. For example, metric 32005
            // from Google Fit with `CountPerMinute` fails `isUnitCompatible` (only five metrics
            // pass), so `getDefaultUnit(32005)` returns `CountPerMinute` again. Readings from
            // other sources keep whatever unit parsed.
            return getDefaultUnit(metric)
        } else {
            return unit
        }
    }

    /**
     * Returns the localized display string for the metric
     */
    @Suppress("CyclomaticComplexMethod")
    @JvmStatic
    fun getRowName(metric: Int, context: Context) : String {
        // Each code maps to a string resource resolved against the given `Context`. Codes 32068
        // and 32104 share the heart rate variability string. Any code without a branch, such as
        // 32081 to 32086, 32090 or 32100, returns an empty string rather than throwing.
        return when (metric) {
            32000 -> context.getString(R.string.wp_trackmyhealth_link_row_name_height)
            32001 -> context.getString(R.string.wp_trackmyhealth_link_row_name_weight)
            32002 -> context.getString(R.string.wp_trackmyhealth_link_row_name_lean_body_mass)
            32003 -> context.getString(R.string.wp_trackmyhealth_link_row_name_body_mass_index)
            32004 -> context.getString(R.string.wp_trackmyhealth_link_row_name_body_fat_percentage)
            32005 -> context.getString(R.string.wp_trackmyhealth_link_row_name_pulse)
            32006 -> context.getString(R.string.wp_trackmyhealth_link_row_name_body_temperature)
            32007 -> context.getString(R.string.wp_trackmyhealth_link_row_name_blood_pressure_systolic)
            32008 -> context.getString(R.string.wp_trackmyhealth_link_row_name_blood_pressure_diastolic)
            32009 -> context.getString(R.string.wp_trackmyhealth_link_row_name_respiratory_rate)
            32010 -> context.getString(R.string.wp_trackmyhealth_link_row_name_oxygen_saturation)
            32011 -> context.getString(R.string.wp_trackmyhealth_link_row_name_peripheral_perfusion_index)
            32012 -> context.getString(R.string.wp_trackmyhealth_link_row_name_blood_glucose)
            32013 -> context.getString(R.string.wp_trackmyhealth_link_row_name_electrodermal_activity)
            32014 -> context.getString(R.string.wp_trackmyhealth_link_row_name_blood_alcohol_content)
            32015 -> context.getString(R.string.wp_trackmyhealth_link_row_name_forced_vital_capacity)
            32016 -> context.getString(R.string.wp_trackmyhealth_link_row_name_forced_expiratory_volume)
            32017 -> context.getString(R.string.wp_trackmyhealth_link_row_name_peak_expiratory_flow_rate)
            32018 -> context.getString(R.string.wp_trackmyhealth_link_row_name_steps)
            32019 -> context.getString(R.string.wp_trackmyhealth_link_row_name_distance_total)
            32020 -> context.getString(R.string.wp_trackmyhealth_link_row_name_distance_cycling)
            32021 -> context.getString(R.string.wp_trackmyhealth_link_row_name_resting_calories)
            32022 -> context.getString(R.string.wp_trackmyhealth_link_row_name_active_calories)
            32023 -> context.getString(R.string.wp_trackmyhealth_link_row_name_flights_climbed)
            32024 -> context.getString(R.string.wp_trackmyhealth_link_row_name_number_of_times_fallen)
            32025 -> context.getString(R.string.wp_trackmyhealth_link_row_name_inhaler_uses)
            32026 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_total_fat)
            32027 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_polyunsaturated_fat)
            32028 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_monounsaturated_fat)
            32029 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_saturated_fat)
            32030 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_cholesterol)
            32031 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_sodium)
            32032 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_carbohydrates)
            32033 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_fiber)
            32034 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_sugar)
            32035 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_calories)
            32036 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_protein)
            32037 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_a)
            32038 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_thiamin)
            32039 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_riboflavin)
            32040 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_niacin)
            32041 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_pantothenic_acid)
            32042 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_b6)
            32043 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_biotin)
            32044 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_folic_acid)
            32045 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_b12)
            32046 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_c)
            32047 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_d)
            32048 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_e)
            32049 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_k)
            32050 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_calcium)
            32051 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_iron)
            32052 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_phosphorus)
            32053 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_iodine)
            32054 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_magnesium)
            32055 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_zinc)
            32056 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_selenium)
            32057 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_copper)
            32058 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_manganese)
            32059 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_chromium)
            32060 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_molybdenum)
            32061 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_chloride)
            32062 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_potassium)
            32063 -> context.getString(R.string.wp_trackmyhealth_link_row_name_dietary_caffeine)
            32064 -> context.getString(R.string.wp_trackmyhealth_basal_insulin_delivery)
            32065 -> context.getString(R.string.wp_trackmyhealth_bolus_insulin_delivery)
            32066 -> context.getString(R.string.wp_trackmyhealth_link_row_name_waist_circumference)
            32067 -> context.getString(R.string.wp_trackmyhealth_link_row_name_resting_heart_rate)
            32068 -> context.getString(R.string.wp_trackmyhealth_link_row_name_heart_rate_variability)
            32069 -> context.getString(R.string.wp_trackmyhealth_link_row_name_vo2_max)
            32070 -> context.getString(R.string.wp_trackmyhealth_link_row_name_pushes)
            32071 -> context.getString(R.string.wp_trackmyhealth_link_row_name_wheelchair_distance)
            32072 -> context.getString(R.string.wp_trackmyhealth_link_row_name_swimming_strokes)
            32073 -> context.getString(R.string.wp_trackmyhealth_link_row_name_swimming_distance)
            32074 -> context.getString(R.string.wp_trackmyhealth_link_row_name_downhill_snow_sports_distance)
            32075 -> context.getString(R.string.wp_trackmyhealth_link_row_name_basal_body_temperature)
            32076 -> context.getString(R.string.wp_trackmyhealth_link_row_name_uv_index)
            32077 -> context.getString(R.string.wp_trackmyhealth_link_row_name_headphone_audio_levels)
            32078 -> context.getString(R.string.wp_trackmyhealth_link_row_name_environmental_sound_levels)
            32079 -> context.getString(R.string.wp_trackmyhealth_link_row_name_water)
            32080 -> context.getString(R.string.wp_trackmyhealth_link_row_name_mindful_minutes)
            32087 -> context.getString(R.string.wp_trackmyhealth_link_row_name_toothbrushing)
            32088 -> context.getString(R.string.wp_trackmyhealth_link_row_name_exercise_minutes)
            32089 -> context.getString(R.string.wp_trackmyhealth_link_row_name_stand_minutes)
            32091 -> context.getString(R.string.wp_trackmyhealth_link_row_name_walking_heart_rate_average)
            32092 -> context.getString(R.string.wp_trackmyhealth_link_row_name_irregular_heart_rhythm_event)
            32093 -> context.getString(R.string.wp_trackmyhealth_link_row_name_low_heart_rate_event)
            32094 -> context.getString(R.string.wp_trackmyhealth_link_row_name_high_heart_rate_event)
            32095 -> context.getString(R.string.wp_trackmyhealth_link_row_name_walking_asymmetry)
            32096 -> context.getString(R.string.wp_trackmyhealth_link_row_name_double_support_time)
            32097 -> context.getString(R.string.wp_trackmyhealth_link_row_name_walking_step_length)
            32098 -> context.getString(R.string.wp_trackmyhealth_link_row_name_walking_speed)
            32099 -> context.getString(R.string.wp_trackmyhealth_link_row_name_walking_steadiness)

            // The list skips 32100, so that code falls through to the empty-string result.
            32101 -> context.getString(R.string.wp_trackmyhealth_link_row_name_stair_ascent_speed)
            32102 -> context.getString(R.string.wp_trackmyhealth_link_row_name_stair_descent_speed)

            32103 -> context.getString(R.string.wp_trackmyhealth_link_row_name_six_minute_walk)
            32104 -> context.getString(R.string.wp_trackmyhealth_link_row_name_heart_rate_variability)
            32105 -> context.getString(R.string.wp_trackmyhealth_link_row_name_blood_pressure)
            else -> ""
        }
    }

    @JvmStatic
    fun buildGoogleFitUrl(metric: Int, startDate: Date, endDate: Date, dataSourceId: String?): String {
        // An empty data-source ID means the metric has no Google Fit mapping, and the method
        // returns an empty string instead of a URL.
        val dataId = getDataSourceId(metric)
        if (StringUtils.isBlank(dataId)) {
            return ""
        }

        // With no `dataSourceId`, the method builds a dataset range request. It appends six zeros
        // to each millisecond time, turning it into nanoseconds: a start of 1000 ms becomes
        // `1000000000`. Otherwise `dataSourceId` is URL-encoded and sent as the `pageToken` of a
        // `dataPointChanges` request.
        return if (StringUtils.isBlank(dataSourceId)) {
            "https://www.googleapis.com/fitness/v1/users/me/dataSources/$dataId/datasets/${startDate.getTime()}000000-${endDate.getTime()}000000"
        } else {
            "https://www.googleapis.com/fitness/v1/users/me/dataSources/$dataId/dataPointChanges?pageToken=${Uri.encode(dataSourceId)}"
        }
    }

    /**
     * Gives the unit used when a reading arrives with no usable unit. The result is null for any
     * code not listed, including metrics that have a row name, such as 32003.
     */
    private fun getDefaultUnit(metric: Int): FlowsheetReadingUnit? {
        return when (metric) {
            32000 -> FlowsheetReadingUnit.Inch // height
            32104 -> FlowsheetReadingUnit.Millisecond // heart rate variability
            32069 -> FlowsheetReadingUnit.MillilitersPerKilogramPerMinute // VO2 max
            32001, 32002 -> FlowsheetReadingUnit.Pound // weight, lean body mass
            32005, 32009, 32067 -> FlowsheetReadingUnit.CountPerMinute // pulse, respiratory rate, resting heart rate
            32004, 32010 -> FlowsheetReadingUnit.Percentage // body fat, oxygen saturation
            32006, 32075 -> FlowsheetReadingUnit.DegreesFahrenheit // body and basal body temperature
            32012 -> FlowsheetReadingUnit.MilligramsPerDeciliter // blood glucose
            32018, 32023, 32070 -> FlowsheetReadingUnit.Count // steps, flights climbed, pushes
            32019 -> FlowsheetReadingUnit.Mile // total distance
            32022 -> FlowsheetReadingUnit.Kilocalories // active calories
            32007, 32008, 32105 -> FlowsheetReadingUnit.MillimetersOfMercury // blood pressure
            32088 -> FlowsheetReadingUnit.Minute // exercise minutes
            // Dietary metrics in the 32026 to 32063 range are split across `Milligram`, `Gram`,
            // `Microgram` and `Kilocalories` by code. A code added to that range needs its own
            // entry here, or it resolves to null.
            32031, 32038, 32039, 32040, 32041, 32042, 32046, 32050, 32051, 32052, 32054, 32055, 32057, 32058, 32061, 32062, 32063 -> FlowsheetReadingUnit.Milligram
            32079 -> FlowsheetReadingUnit.Milliliters // water
            32026, 32027, 32028, 32029, 32030, 32032, 32033, 32034, 32036 -> FlowsheetReadingUnit.Gram
            32035 -> FlowsheetReadingUnit.Kilocalories // dietary calories
            32037, 32043, 32044, 32045, 32047, 32048, 32049, 32053, 32056, 32059, 32060 -> FlowsheetReadingUnit.Microgram
            else -> null
        }
    }

    /**
     * Returns the ID to use for the data source if this is a Google Fit data value
     */
    @JvmStatic
    fun getDataSourceId(metric: Int): String {
        // Only these eleven codes have a Google Fit source. `hasDataSource` and
        // `buildGoogleFitUrl` both treat the empty-string fallback as "no source".
        return when (metric) {
            32000 -> "derived:com.google.height:com.google.android.gms:merge_height"
            32001 -> "derived:com.google.weight:com.google.android.gms:merge_weight"
            32010 -> "derived:com.google.oxygen_saturation:com.google.android.gms:merged"
            32012 -> "derived:com.google.blood_glucose:com.google.android.gms:merged"
            32005 -> "derived:com.google.heart_rate.bpm:com.google.android.gms:merge_heart_rate_bpm"
            32006 -> "derived:com.google.body.temperature:com.google.android.gms:merged"
            // Systolic, diastolic and combined blood pressure all read from one merged blood
            // pressure source. Callers tell them apart by metric code, not by source.
            32007, 32008, 32105-> "derived:com.google.blood_pressure:com.google.android.gms:merged"
            32018 -> "derived:com.google.step_count.delta:com.google.android.gms:estimated_steps"
            32019 -> "derived:com.google.distance.delta:com.google.android.gms:merge_distance_delta"
            else -> ""
        }
    }

    @JvmStatic
    fun getScope(metric: Int): GoogleFitScope? {
        // Returns the Google Fit read scope a metric needs, or null. It covers the same eleven
        // codes as `getDataSourceId`, so every metric with a source also has a scope.
        return when (metric) {
            32000, 32001 -> GoogleFitScope.BODY_READ
            32010 -> GoogleFitScope.OXYGEN_SATURATION_READ
            32012 -> GoogleFitScope.BLOOD_GLUCOSE_READ
            // 32105 gets the same `BLOOD_PRESSURE_READ` scope as 32007 and 32008 below. Its
            // separate branch only splits the codes, not the scope.
            32105 -> GoogleFitScope.BLOOD_PRESSURE_READ
            32018 -> GoogleFitScope.ACTIVITY_READ
            32019 -> GoogleFitScope.LOCATION_READ
            32005 -> GoogleFitScope.HEART_RATE_READ
            32006 -> GoogleFitScope.BODY_TEMPERATURE_READ
            32007, 32008 -> GoogleFitScope.BLOOD_PRESSURE_READ
            else -> null
        }
    }

    @JvmStatic
    fun getValueType(metric: Int): GoogleFitValueType? {
        // Steps are the only integer-valued Google Fit metric. The other ten codes with a data
        // source are floating point, and any code without a source returns null.
        return when (metric) {
            32018 -> GoogleFitValueType.INTEGER_VALUE
            32000, 32001, 32010, 32012, 32105, 32019, 32005, 32006, 32007, 32008 -> GoogleFitValueType.FLOAT_POINT_VALUE
            else -> null
        }
    }

    @JvmStatic
    fun getRecordClass(metric: Int): KClass<out Record>? {
        // Maps a metric to the Health Connect record type to read, or null when Health Connect has
        // no matching record. The three blood pressure codes share `BloodPressureRecord`, so the
        // caller must pick the systolic or diastolic field itself.
        return when (metric) {
            32000 -> HeightRecord::class
            32001 -> WeightRecord::class
            32002 -> LeanBodyMassRecord::class
            32004 -> BodyFatRecord::class
            32005 -> HeartRateRecord::class
            32006 -> BodyTemperatureRecord::class
            32007, 32008, 32105-> BloodPressureRecord::class
            32009 -> RespiratoryRateRecord::class
            32010 -> OxygenSaturationRecord::class
            32012 -> BloodGlucoseRecord::class
            32018 -> StepsRecord::class
            32019 -> DistanceRecord::class
            32075 -> BasalBodyTemperatureRecord::class
            32022 -> ActiveCaloriesBurnedRecord::class
            32023 -> FloorsClimbedRecord::class
            in 32026..32063 -> NutritionRecord::class // dietary metrics
            32067 -> RestingHeartRateRecord::class
            32069 -> Vo2MaxRecord::class
            32070 -> WheelchairPushesRecord::class
            32079 -> HydrationRecord::class
            32088 -> ExerciseSessionRecord::class
            32104 -> HeartRateVariabilityRmssdRecord::class
            else -> null
        }
    }

    /**
     * Returns the resource ID for the metric icon
     */
    @JvmStatic
    fun getMetricIcon(metric: Int): Int {
        // Returns a drawable resource ID, or 0 when no icon is mapped. Several metrics share an
        // icon; for example, weight, lean body mass and body fat all use `metric_weight`.
        return when (metric) {
            32000 -> R.drawable.metric_height
            32001, 32002, 32004 -> R.drawable.metric_weight
            32005, 32067, 32104 -> R.drawable.metric_pulse
            32006, 32075 -> R.drawable.metric_temperature
            32007, 32008, 32105-> R.drawable.metric_bloodpressure
            32009, 32069 -> R.drawable.metric_lungs
            32010 -> R.drawable.metric_blooddrop
            32012 -> R.drawable.metric_glucose
            32018 -> R.drawable.metric_steps
            32019 -> R.drawable.metric_running
            32022 -> R.drawable.metric_flame
            32023 -> R.drawable.metric_stairs
            // The dietary range check comes after the single-code branches. Since none of those
            // codes fall inside 32026 to 32063, the order does not change any result.
            32070 -> R.drawable.metric_wheelchair
            in 32026..32063-> R.drawable.metric_dietary
            32079 -> R.drawable.metric_water
            32088 -> R.drawable.metric_exercise
            else -> 0
        }
    }

    @JvmStatic
    fun hasDataSource(metric: Int): Boolean {
        // True only for the eleven codes `getDataSourceId` maps, because every other code yields
        // an empty string.
        return !StringUtils.isBlank(getDataSourceId(metric))
    }

    @JvmStatic
    fun hasRecordType(metric: Int): Boolean {
        // True for any metric `getRecordClass` maps, including every code in the dietary range.
        return getRecordClass(metric) != null
    }

    @JvmStatic
    fun hasAggregateMetric(metric: Int): Boolean {
        // True for only four metrics: steps, total distance, wheelchair pushes and exercise
        // minutes.
        return getAggregateMetric(metric) != null
    }

    fun getAggregateMetric(metric: Int) : AggregateMetric<*>? {
        return when(metric) {
            32018 -> StepsRecord.COUNT_TOTAL
            32019 -> DistanceRecord.DISTANCE_TOTAL
            32070 -> WheelchairPushesRecord.COUNT_TOTAL
            32088 -> ExerciseSessionRecord.EXERCISE_DURATION_TOTAL
            else -> null
        }
    }

    /**
     * Decides whether a Google Fit reading may keep its parsed unit in `resolveUnit`. The units
     * accepted for each metric are exactly the targets `convertValue` produces for it, counting
     * its fallback branch. So any unit that passes here can be converted.
     */
    fun isUnitCompatible(metric: Int, unit: FlowsheetReadingUnit?) : Boolean {
        // A null unit, or any metric other than these five, gives false. For Google Fit, that
        // sends every other metric to `getDefaultUnit` in `resolveUnit`.
        return when(metric) {
            32000 -> unit == FlowsheetReadingUnit.Meter || unit == FlowsheetReadingUnit.Centimeter || unit == FlowsheetReadingUnit.Foot || unit == FlowsheetReadingUnit.Inch
            32001 -> unit == FlowsheetReadingUnit.Kilogram || unit == FlowsheetReadingUnit.Ounce || unit == FlowsheetReadingUnit.Pound
            32006 -> unit == FlowsheetReadingUnit.DegreesCelsius || unit == FlowsheetReadingUnit.DegreesFahrenheit
            32012 -> unit == FlowsheetReadingUnit.MillimolesPerLiter || unit == FlowsheetReadingUnit.MilligramsPerDeciliter
            32019 -> unit == FlowsheetReadingUnit.Meter || unit == FlowsheetReadingUnit.Foot || unit == FlowsheetReadingUnit.Kilometer || unit == FlowsheetReadingUnit.Mile
            else -> false
        }
    }
}
