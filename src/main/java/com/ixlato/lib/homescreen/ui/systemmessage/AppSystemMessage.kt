/*
 * Models a system message read from JSON through Moshi field names, with optional rules for hiding
 * its positive and negative buttons, and moves it between Android components as a Parcelable. Each
 * writeToParcel writes its fields in a fixed order, and the matching Creator reads them back in
 * exactly that order. Nullable numbers travel as an int presence flag followed by the value.
 * Nested objects go through writeParcelable, which records their concrete class, so the Creator
 * can rebuild the right HideRules subtype using this class's class loader.
 */
package com.ixlato.lib.homescreen.ui.systemmessage

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.systemmessage.CommonSystemMessage
import com.squareup.moshi.Json

/**
 * Every property is nullable with a null default, so a JSON object missing any key still produces
 * an instance.
 */
data class AppSystemMessage(
    @Json(name = "id")
    val id: Int? = null,
    @Json(name = "app_launch_to_show")
    val appLaunchToShow: Int? = null,
    @Json(name = "positive_action")
    val positiveAction: CommonAction? = null,
    @Json(name = "system_message")
    val systemMessage: CommonSystemMessage? = null,
    @Json(name = "positive_button_hide_rules")
    val positiveButtonHideRules: HideRules? = null,
    @Json(name = "negative_button_hide_rules")
    val negativeButtonHideRules: HideRules? = null,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is id, appLaunchToShow, then the four parcelables. Creator.createFromParcel
     * reads in this same order, so changing one side without the other misaligns every later
     * field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // Nullable numbers are written as a presence flag followed by the value.
            if (id == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(id)
            }

            if (appLaunchToShow == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(appLaunchToShow)
            }

            // writeParcelable stores the runtime class name before the object's own data, which
            // lets a null field or any HideRules subtype round-trip without a separate flag.
            writeParcelable(positiveAction, flags)
            writeParcelable(systemMessage, flags)
            writeParcelable(positiveButtonHideRules, flags)
            writeParcelable(negativeButtonHideRules, flags)
        }
    }

    companion object {
        /**
         * This matches the "type" JSON name that every HideRules subtype carries.
         */
        const val KEY_TYPE = "type"

        @JvmField
        val CREATOR: Parcelable.Creator<AppSystemMessage> = Creator()
    }

    /**
     * Each subtype keeps its own type string, defaulting to its TYPE constant, alongside that
     * subtype's optional parameters.
     */
    interface HideRules : Parcelable

    data class Permanent(
        @Json(name = "type")
        val type: String = TYPE,
    ) : HideRules {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                writeString(type)
            }
        }

        companion object {
            const val TYPE = "permanent"

            @JvmField
            val CREATOR: Parcelable.Creator<Permanent> = Creator()
        }

        class Creator : Parcelable.Creator<Permanent> {
            override fun createFromParcel(parcel: Parcel): Permanent {
                // The !! holds for data written by writeToParcel, because type is non-null and
                // writeString always writes a real string.
                return Permanent(
                    type = parcel.readString()!!,
                )
            }

            override fun newArray(size: Int): Array<out Permanent?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class PeriodicAppLaunches(
        @Json(name = "type")
        val type: String = TYPE,
        @Json(name = "interval")
        val interval: Int? = null,
    ) : HideRules {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                writeString(type)
                // With interval = 3 the parcel gets the string, then 1, then 3. With a null
                // interval it gets the string, then only 0.
                if (interval == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeInt(interval)
                }
            }
        }

        companion object {
            const val TYPE = "periodic_app_launches"

            @JvmField
            val CREATOR: Parcelable.Creator<PeriodicAppLaunches> = Creator()
        }

        class Creator : Parcelable.Creator<PeriodicAppLaunches> {
            /**
             * The flag int is read first. The value int is read only when the flag is non-zero,
             * which mirrors writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel): PeriodicAppLaunches {
                return PeriodicAppLaunches(
                    type = parcel.readString()!!,
                    interval = if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<out PeriodicAppLaunches?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class PeriodicTime(
        @Json(name = "type")
        val type: String = TYPE,
        @Json(name = "milliseconds")
        val milliseconds: Long? = null,
    ) : HideRules {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                writeString(type)
                // The presence flag is an int while the value is a long, so the reader must use
                // readInt for the flag and readLong for the value.
                if (milliseconds == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeLong(milliseconds)
                }
            }
        }

        companion object {
            const val TYPE = "periodic_time"

            @JvmField
            val CREATOR: Parcelable.Creator<PeriodicTime> = Creator()
        }

        class Creator : Parcelable.Creator<PeriodicTime> {
            override fun createFromParcel(parcel: Parcel): PeriodicTime {
                return PeriodicTime(
                    type = parcel.readString()!!,
                    milliseconds = if (parcel.readInt() == 0) null else parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<out PeriodicTime?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Creator : Parcelable.Creator<AppSystemMessage> {
        /**
         * The class loader passed to readParcelable resolves the class names that writeParcelable
         * stored, including CommonAction, CommonSystemMessage and the HideRules subtypes.
         */
        override fun createFromParcel(parcel: Parcel): AppSystemMessage {
            return AppSystemMessage(
                id = if (parcel.readInt() == 0) null else parcel.readInt(),
                appLaunchToShow = if (parcel.readInt() == 0) null else parcel.readInt(),
                positiveAction = parcel.readParcelable(AppSystemMessage::class.java.classLoader),
                systemMessage = parcel.readParcelable(AppSystemMessage::class.java.classLoader),
                positiveButtonHideRules = parcel.readParcelable(
                    AppSystemMessage::class.java.classLoader
                ),
                negativeButtonHideRules = parcel.readParcelable(
                    AppSystemMessage::class.java.classLoader
                ),
            )
        }

        /**
         * Android uses this to size arrays of this type when unparcelling them; every slot starts
         * out null.
         */
        override fun newArray(size: Int): Array<out AppSystemMessage?> {
            return arrayOfNulls(size)
        }
    }
}
