/*
 * Moshi adapter factory that reads values gated by a disabled feature flag as null. It checks a
 * FeatureFlagged annotation on the raw class, then a FeatureFlagged qualifier, against the shared
 * flag repository; when the flag is on, lookup continues with other factories.
 */
package com.ixlato.lib.milton.flags

import com.ixlato.lib.milton.shared.common.flags.FeatureFlag
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

internal class FeatureFlaggedFactory(private val featureFlagRepo: SharedFeatureFlagsRepository) :
    JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        val clazz = Types.getRawType(type)
        if (clazz.isAnnotationPresent(FeatureFlagged::class.java)) {
            val flag = clazz.getAnnotation(FeatureFlagged::class.java)?.featureFlag
            // Flag unknown or enabled: returning null lets Moshi's remaining factories build the
            // normal adapter.
            return if (flag == null || featureFlagRepo.featureFlag(flag)) {
                null
            } else {
                AlwaysNullAdapter()
            }
        }

        val flag = annotations.getFeatureFlag()
        if (flag != null && !featureFlagRepo.featureFlag(flag)) {
            // create an adapter that always returns null and register that for the type
            return AlwaysNullAdapter()
        }

        // Strips the qualifier so the next factory sees the plain type; without a FeatureFlagged
        // qualifier this yields null and the factory declines.
        val nextAnnotations = Types.nextAnnotations(annotations, FeatureFlagged::class.java)
            ?: return null
        return moshi.nextAdapter<Any>(this, type, nextAnnotations)
    }

    private class AlwaysNullAdapter : JsonAdapter<Any>() {
        override fun fromJson(reader: JsonReader): Any? {
            // Consumes the whole value so the reader stays positioned at the next token.
            reader.skipValue()
            return null
        }

        override fun toJson(writer: JsonWriter, value: Any?) {
            throw UnsupportedOperationException("@FeatureFlagged is only used for deserialization")
        }
    }
}

private fun Set<Annotation>.getFeatureFlag(): FeatureFlag? {
    return firstOrNull { it is FeatureFlagged }?.let { (it as FeatureFlagged).featureFlag }
}
