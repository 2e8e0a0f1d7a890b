package com.brivitra.patientengagement.core.compat

import android.content.Intent
import android.os.Build
import android.os.Bundle
import java.io.Serializable

/**
 * Internal utility methods similar to [androidx.core.os.BundleCompat] for Serializables.
 */
internal object SerializableCompat {

    /**
     * Return a Serializable stored in a Bundle under the name you provide depending on the
     * Android version.
     *
     * @param bundle The Bundle in which to look for the serializable.
     * @param name The key in [bundle] to return.
     * @param clazz The class corresponding to the serializable being retrieved.
     */
    fun <T : Serializable> getSerializable(bundle: Bundle, name: String?, clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the platform does the type check itself. The suppression covers the
            // typed overload, which is deprecated on that level in favour of the compat layer.
            @Suppress("DEPRECATION")
            bundle.getSerializable(name, clazz)
        } else (bundle.getSerializable(name)?.takeIf { clazz.isInstance(it) }).let(clazz::cast)

    /**
     * Return a Serializable stored in an Intent under the name you provide depending on the
     * Android version.
     *
     * @param intent The Intent in which to look for the serializable.
     * @param name The key of the extra in [intent] to return.
     * @param clazz The class corresponding to the serializable being retrieved.
     */
    fun <T : Serializable> getSerializableExtra(intent: Intent, name: String?, clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Same split as for Bundle: the typed lookup is used from API 33, and the untyped one
            // plus a manual isInstance check is used below it.
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(name, clazz)
        } else (intent.getSerializableExtra(name)?.takeIf { clazz.isInstance(it) }).let(clazz::cast)
}
