// ObjectSerializer is internal to kotlinx.serialization
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.ixlato.lib.shared.gozio.model.poi

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.serializer

/**
 * Builds by hand the sealed-class serializer for GozioPoi.Hours, naming it by the class's fully
 * qualified name and listing its five subclasses.
 */
internal object HoursSerializerProvider : () -> KSerializer<Any> {
    @OptIn(InternalSerializationApi::class)
    override fun invoke(): KSerializer<Any> {
        // The subclass array and the serializer array pair up by index, so both must keep the same
        // order; four singletons use ObjectSerializer with fixed serial names, while Defined uses
        // its generated serializer. The result is cast to KSerializer<Any>.
        return SealedClassSerializer(
            "com.ixlato.lib.shared.gozio.model.poi.GozioPoi.Hours",
            GozioPoi.Hours::class,
            arrayOf(
                GozioPoi.Hours.AlwaysOpen::class,
                GozioPoi.Hours.Closed::class,
                GozioPoi.Hours.Daylight::class,
                GozioPoi.Hours.Defined::class,
                GozioPoi.Hours.None::class
            ),
            arrayOf(
                ObjectSerializer("always_open", GozioPoi.Hours.AlwaysOpen),
                ObjectSerializer("closed", GozioPoi.Hours.Closed),
                ObjectSerializer("daylight", GozioPoi.Hours.Daylight),
                serializer<GozioPoi.Hours.Defined>(),
                ObjectSerializer("none", GozioPoi.Hours.None)
            )
        ) as KSerializer<Any>
    }
}
