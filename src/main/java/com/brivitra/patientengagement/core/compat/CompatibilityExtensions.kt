package com.brivitra.patientengagement.core.compat

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.IntentCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.BundleCompat
import java.io.Serializable
import java.util.ArrayList

/**
 * Backwards compatible [Resources.getColor] using [ResourcesCompat].
 */
public fun Resources.getColor(id: Int, theme: Resources.Theme? = null): Int = ResourcesCompat.getColor(this, id, theme)

/**
 * Backwards compatible drawable lookup using [AppCompatResources].
 */
public fun Context.getDrawableCompat(resId: Int): Drawable? = AppCompatResources.getDrawable(this, resId)

/**
 * Helper function to cast a drawable to a more specific type
 */
public fun <T : Drawable> Context.getDrawableOfType(resId: Int, clazz: Class<T>): T? {
    // A drawable that exists but is not an instance of clazz is dropped here, so the caller gets
    // null rather than a ClassCastException.
    val drawable: Drawable? = getDrawableCompat(resId)?.takeIf { clazz.isInstance(it) }
    // Only reached with a value already checked by isInstance, so the cast cannot fail; a missing
    // resource or a wrong type both yield null.
    return drawable?.let(clazz::cast)
}

/**
 * Helper function to use getParcelableArray compatibility layer in [BundleCompat]
 */
public fun <T : Parcelable> Bundle.getParcelableArray(key: String?, clazz: Class<T>): Array<Parcelable?>? =
    BundleCompat.getParcelableArray(this, key, clazz)

/**
 * Helper function to use getParcelableArrayListExtra compatibility layer in [IntentCompat]
 */
public fun Intent.getParcelableArrayListExtra(name: String?, clazz: Class<*>): ArrayList<*>? =
    IntentCompat.getParcelableArrayListExtra(this, name, clazz)

/**
 * Helper function to use getParcelable compatibility layer in [BundleCompat]
 */
public fun <T> Bundle.getParcelable(key: String?, clazz: Class<T>): T? =
    BundleCompat.getParcelable(this, key, clazz)

/**
 * The same lookup in plain-function form, typed by the caller.
 */
@Suppress("UNCHECKED_CAST")
@JvmName("getParcelableFrom")
public fun <T> getParcelable(bundle: Bundle, key: String?, clazz: Class<*>): T? =
    BundleCompat.getParcelable(bundle, key, clazz) as T?

/**
 * Helper function to use getParcelableExtra compatibility layer in [IntentCompat]
 */
public fun <T> Intent.getParcelableExtra(name: String?, clazz: Class<T>): T? =
    IntentCompat.getParcelableExtra(this, name, clazz)

/**
 * Helper function for the SerializableCompat methods
 */
public fun <T : Serializable> Bundle.getSerializable(name: String?, clazz: Class<T>): T? =
    SerializableCompat.getSerializable(this, name, clazz)

/**
 * Helper function for the SerializableCompat methods
 */
public fun <T : Serializable> Intent.getSerializableExtra(name: String?, clazz: Class<T>): T? =
    SerializableCompat.getSerializableExtra(this, name, clazz)

/**
 * Typed [getParcelable]: the parcelable under [key] if it is a [T], else null.
 */
public fun <T> Bundle.getParcelableCompat(key: String?, clazz: Class<T>): T? =
    BundleCompat.getParcelable(this, key, clazz)

/**
 * Typed [getParcelableArray].
 */
public fun <T : Parcelable> Bundle.getParcelableArrayCompat(key: String?, clazz: Class<T>): Array<Parcelable?>? =
    BundleCompat.getParcelableArray(this, key, clazz)

/**
 * Typed [getParcelableArrayListExtra].
 */
public fun <T> Intent.getParcelableArrayListExtraCompat(name: String?, clazz: Class<out T>): ArrayList<T>? =
    IntentCompat.getParcelableArrayListExtra(this, name, clazz)

/**
 * The serializable extra under [name] if it is a [T], else null.
 */
@Suppress("DEPRECATION")
public fun <T> Intent.getSerializableExtraCompat(name: String?, clazz: Class<T>): T? =
    getSerializableExtra(name)?.takeIf { clazz.isInstance(it) }?.let { clazz.cast(it) }
