package com.brivitra.patientengagement.core.permissions

import android.Manifest
import android.content.Context
import android.os.Build
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider

/**
 * Enumerates device permissions together with the prominent disclosure text shown to the user
 * about how their data is being handled.
 */
enum class PermissionProminentDisclosure {
    LOCATION {
        override fun getPermissions(): Array<String?> {
            // Background location is requested only on exactly API 29, together with fine and
            // coarse location in the same array.
            return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                arrayOf(
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
            } else {
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
            }
        }

        override fun getProminentDisclosureString(context: Context): String {
            val appAPI: IApplicationComponentAPI? = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            // The device label is null when no application API is registered. It is passed as a
            // format argument as is.
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_location, appAPI?.getDeviceLabel(context))
        }
    },
    CAMERA {
        override fun getPermissions(): Array<String?> {
            return arrayOf(Manifest.permission.CAMERA)
        }

        override fun getProminentDisclosureString(context: Context): String {
            val appAPI: IApplicationComponentAPI? = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_camera, appAPI?.getDeviceLabel(context))
        }
    },
    MICROPHONE {
        override fun getPermissions(): Array<String?> {
            return arrayOf(Manifest.permission.RECORD_AUDIO)
        }

        override fun getProminentDisclosureString(context: Context): String {
            val appAPI: IApplicationComponentAPI? = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_microphone, appAPI?.getDeviceLabel(context))
        }
    },
    STORAGE {
        override fun getPermissions(): Array<String?> {
            return arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        override fun getProminentDisclosureString(context: Context): String {
            val appAPI: IApplicationComponentAPI? = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_storage, appAPI?.getDeviceLabel(context))
        }
    },
    PHONE {
        override fun getPermissions(): Array<String?> {
            return arrayOf(Manifest.permission.CALL_PHONE)
        }

        override fun getProminentDisclosureString(context: Context): String {
            val appAPI: IApplicationComponentAPI? = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_call_phone, appAPI?.getDeviceLabel(context))
        }
    },
    BLUETOOTH {
        override fun getPermissions(): Array<String?> {
            // API levels above R use the separate scan and connect permissions instead of the
            // legacy BLUETOOTH one.
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT)
            } else {
                @Suppress("DEPRECATION")
                arrayOf(android.Manifest.permission.BLUETOOTH)
            }
        }

        override fun getProminentDisclosureString(context: Context): String {
            val appAPI: IApplicationComponentAPI? = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_bluetooth, appAPI?.getDeviceLabel(context))
        }
    },
    NOTIFICATION {
        override fun getPermissions(): Array<String?> {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                // Below API 33 the array is empty, so fromPermission never maps any string to
                // NOTIFICATION on those devices.
                arrayOf()
            }
        }

        override fun getProminentDisclosureString(context: Context): String {
            val appAPI: IApplicationComponentAPI? = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_notifications, appAPI?.getDeviceLabel(context))
        }
    },
    READ_HEALTH_DATA_IN_BACKGROUND {
        override fun getPermissions(): Array<String?> {
            // This is a plain string literal rather than a Manifest constant, so typos are not
            // caught at compile time.
            return arrayOf("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND")
        }

        override fun getProminentDisclosureString(context: Context): String {
            val appAPI: IApplicationComponentAPI? = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            // The brand name is null when there is no organization context. It is still passed as
            // the second format argument.
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_health_connect_background_access, appAPI?.getDeviceLabel(context), ContextProvider.getInstance().getOrganizationContext()?.organization?.myChartBrandName)
        }
    };

    /**
     * Get the permissions associated with this enum.
     *
     * @return An array of permission strings
     */
    abstract fun getPermissions(): Array<String?>

    /**
     * Get the prominent disclosure text for display, unless the user has already acknowledged the disclosure.
     *
     * @param context An application context to get context-sensitive resources
     * @return The prominent disclosure string that is to be displayed to the user explaining how their data is being handled,
     * or null if the user has already confirmed this string.
     */
    fun getProminentDisclosure(context: Context): String? {
        val sharedPrefs = context.getSharedPreferences(PD_PREFS_KEY, Context.MODE_PRIVATE)
        // The key is the group prefix plus the enum name, for example "Group_CAMERA". The default
        // is false, so the disclosure is shown until it is marked accepted.
        val pdAccepted = sharedPrefs.getBoolean("$PD_PREFS_GROUP_KEY$this", false)
        return if (pdAccepted) {
            null
        } else {
            getProminentDisclosureString(context)
        }
    }

    /**
     * Get the prominent disclosure text for display.
     *
     * @param context An application context to get context-sensitive resources
     * @return The prominent disclosure string that is to be displayed to the user explaining how their data is being handled
     */
    abstract fun getProminentDisclosureString(context: Context): String

    /**
     * Mark this prominent disclosure as a user-acknowledged piece of information.
     *
     * @param context An application context
     */
    fun markProminentDisclosureAccepted(context: Context) {
        val editor = context.getSharedPreferences(PD_PREFS_KEY, Context.MODE_PRIVATE).edit()
        editor.putBoolean("$PD_PREFS_GROUP_KEY$this", true)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later getProminentDisclosure call already sees true.
        editor.apply()
    }

    companion object {
        private const val PD_PREFS_KEY = ""
        private const val PD_PREFS_GROUP_KEY = "Group_"

        /**
         *
         * Get the enum associated with a specific [android.Manifest.permission] string.
         *
         * @param permissionString A [android.Manifest.permission] string to map to a [PermissionProminentDisclosure]
         * @return The corresponding [PermissionProminentDisclosure], or null if the permission wasn't matched to a group
         */
        fun fromPermission(permissionString: String): PermissionProminentDisclosure? {
            // This returns the first entry in declaration order whose permissions contain the
            // string. The result depends on the SDK level at call time, because several entries
            // choose their permissions by version.
            return entries.find { it.getPermissions().contains(permissionString) }
        }
    }
}
