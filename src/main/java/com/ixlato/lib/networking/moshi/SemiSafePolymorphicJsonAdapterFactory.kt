/*
 * Builds a Moshi adapter factory that picks the concrete subtype of a base type from a string
 * label stored under one key of a JSON object. The factory is immutable: of starts with no
 * subtypes, and each withSubtype or default call returns a copy. That copy either extends the
 * parallel labels and subtypes lists or replaces the default creator. When Moshi asks for the base
 * type, create resolves one adapter per subtype in the same order, so a single index links a
 * label, its subtype and its adapter. Decoding reads ahead on a peeked reader to find the label,
 * then hands the real reader to the chosen adapter or the default.
 */
package com.ixlato.lib.networking.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import io.reactivex.annotations.CheckReturnValue

import java.lang.reflect.Type

import timber.log.Timber

/** Safe adapter that throws which provides a minimum of type safety with polymorphic data.
 * Similar to the original adapter, one can specify a field and associate subtypes
 * to the field. When encoding or decoding, the map is used to determine the type.
 *
 * When decoding if there are no cases matched, it will try to use the fallback if
 * found, else return null. When encoding, if no cases are encoded, the implementation
 * throws as is it.
 *
 * This implementation describes a polymorphic adapter that depends on the current encoding
 * of polymorphic types' JSON data.
 *
 * ```json
 * {
 *       "subtype": "subtype_1",
 *       "subtype_1": {
 *           "foo": "bar"
 *       }
 *   }
 * ```
 * Where the following is used as a configuration.
 *
 * ```kotlin
 * SemiSafePolymorphicJsonAdapterFactory
 *          .of(InstantMagic::class.java, "subtype")
 *          .withSubtype(InstantMagic.Test::class.java, "subtype_1")
 * ```
 *
 * In case of non-exhaustive cases, you can still define defaults like in sealed classes
 * and simulate said cases in the same fashion. Since there is no Unit or Void
 * we recommend using a custom case.
 *
 * ```kotlin
 * sealed class Foobar {
 *     class Custom: Foobar()
 * }
 *
 * val foobarFactory =
 *     SemiSafePolymorphicJsonAdapterFactory
 *         .of(Foobar::class.java, "subtype")
 *         .withDefaultValue(true, Foobar.Custom())
 * ```
 *
 * You can defined a completely custom default case by doing the following.
 *
 * ```kotlin
 * val foobarFactory =
 *     SemiSafePolymorphicJsonAdapterFactory
 *         .of(Foobar::class.java, "subtype")
 *         .withDefaultCreator { key ->
 *             when (key) {
 *                 "subtype_1" -> Foobar.Custom()
 *                 else -> Foobar.Custom()
 *             }
 *         }
 * ```
 *
 * You can also choose to use no default at all, by passing `shouldUseDefault = false`.
 *
 * ```kotlin
 * val foobarFactory =
 *     SemiSafePolymorphicJsonAdapterFactory
 *         .of(Foobar::class.java, "subtype")
 *         .withDefaultCreator(shouldUseDefault = false) { Foobar.Custom() }
 * ```
 *
 * I you need a clean, simple `key` to `class type` association you may call the convenience
 * method like so.
 *
 * ```kotlin
 * val map = mapOf(
 *     "subtype_1" to Foobar.Custom::class.java,
 *     "subtype_2" to Foobar.Custom::class.java,
 *     "subtype_3" to Foobar.Custom::class.java,
 * )
 *
 * val foobarFactory =
 *     SemiSafePolymorphicJsonAdapterFactory
 *         .of(Foobar::class.java, "subtype")
 *         .withSubtypes(map)
 * ```
 */
class SemiSafePolymorphicJsonAdapterFactory<T> internal constructor(
    private val baseType: Class<T>,
    private val labelKey: String,
    private val labels: List<String>,
    private val subtypes: List<Type>,
    private val defaultCreator: ((String) -> T)? = null
) : JsonAdapter.Factory {

    /*
     * Set a single subtype for those conditions.
     */
    fun withSubtype(
        subtype: Class<out T>,
        label: String
    ): SemiSafePolymorphicJsonAdapterFactory<T> {
        // Labels and subtypes are parallel lists matched by index, so each label may hold only one
        // position. The lists are copied, which leaves the current factory unchanged.
        require(!labels.contains(label)) { "Labels must be unique." }
        val newLabels: MutableList<String> = ArrayList(labels)
        newLabels.add(label)
        val newSubtypes: MutableList<Type> = ArrayList(subtypes)
        newSubtypes.add(subtype)
        return SemiSafePolymorphicJsonAdapterFactory(
            baseType,
            labelKey,
            newLabels,
            newSubtypes,
            defaultCreator
        )
    }

    /*
     * Set a default value to return if the labels do not match anyone in your cases.
     */
    fun withDefaultValue(shouldUseDefault: Boolean = true, value: T) =
        withDefaultCreator(shouldUseDefault) { value }

    /*
     * Set a custom function to do the default case logic.
     * When `shouldUseDefault` is false, no default is used.
     */
    fun withDefaultCreator(
        shouldUseDefault: Boolean = true,
        defaultCreator: (String) -> T
    ): SemiSafePolymorphicJsonAdapterFactory<T> {
        // takeIf turns the creator into null when shouldUseDefault is false, leaving the copy with
        // no default. A new creator replaces any earlier one.
        return SemiSafePolymorphicJsonAdapterFactory<T>(
            baseType,
            labelKey,
            labels,
            subtypes,
            defaultCreator.takeIf { shouldUseDefault }
        )
    }

    override fun create(type: Type, annotations: Set<Annotation?>, moshi: Moshi): JsonAdapter<*>? {
        // Returning null lets Moshi try other factories when the requested raw type is not exactly
        // the base type or carries qualifier annotations.
        if (Types.getRawType(type) != baseType || annotations.isNotEmpty()) {
            return null
        }
        // Adapters are resolved in subtype order, so jsonAdapters[i] pairs with labels[i] and
        // subtypes[i].
        val jsonAdapters = subtypes.map { subtype ->
            /** This cast is safe because we requires each subtype to be a subclass of baseType. */
            @Suppress("UNCHECKED_CAST")
            moshi.adapter<Any?>(subtype) as JsonAdapter<Any>
        }
        return SemiSafePolymorphicJsonAdapter(labelKey, labels, subtypes, jsonAdapters, defaultCreator)
    }

    /** Use discriminator to determine the type. */
    class SemiSafePolymorphicJsonAdapter<T>(
        val labelKey: String,
        val labels: List<String>,
        val subtypes: List<Type>,
        val jsonAdapters: List<JsonAdapter<Any>>,
        val defaultCreator: ((String) -> T)? = null
    ) : JsonAdapter<Any?>() {
        /**
         * Options pre-encode the names so selectName and selectString can match them directly; the
         * index from selectString is a position in labels.
         */
        private val labelKeyOptions = JsonReader.Options.of(labelKey)

        /** Types are label-sorted. */
        private val labelOptions = JsonReader.Options.of(*labels.toTypedArray())

        override fun fromJson(reader: JsonReader): Any? {
            // peekJson gives a second reader over the same input, so scanning for the label does
            // not consume the value that is decoded afterwards.
            val index = reader.peekJson().labelIndex()
            if (index == -1) {
                // With a default creator, the whole current value is read into plain maps and
                // lists, and its toString is passed to the creator; the return leaves fromJson
                // early.
                defaultCreator?.apply { return defaultCreator.invoke(reader.readJsonValue().toString()) }
            }
            // With no default and no match, the value is skipped so the reader moves past it, and
            // null is returned. For example, label "subtype_9" with labels [subtype_1] gives index
            // -1 and null.
            return if (index != -1) jsonAdapters[index].fromJson(reader) else reader.skipValue().let { null }
        }

        private fun JsonReader.labelIndex(): Int {
            // A JSON null has no label, so it follows the same -1 path as an unknown label.
            if (peek() == JsonReader.Token.NULL) {
                return -1 // Silently skip explicit nulls.
            }
            beginObject()
            while (hasNext()) {
                // Fields are visited in document order, so the label key may appear after the
                // payload fields.
                if (selectName(labelKeyOptions) == -1) { // Skip labels until the discriminator.
                    skipName()
                    skipValue()
                    continue
                }
                val labelIndex = selectString(labelOptions)
                // The error is logged only when no default exists; nextString reads the unmatched
                // label from the peeked reader for the message.
                if (labelIndex == -1 && defaultCreator == null)
                    Timber.e("Expected one of $labels for key '$labelKey' but found '${nextString()}'. Register a subtype for this label.")
                // Closing the peeked reader ends the look-ahead; the outer reader still sits at
                // the start of the value.
                close()
                return labelIndex
            }
            // Reached when the object has no label key at all; -1 then sends fromJson to the
            // default or to null.
            Timber.e("Missing label for ${labelKey}, defaulting to null")
            // Missing label for our type discriminator key. How to handle that?
            return -1
        }

        override fun toJson(writer: JsonWriter, value: Any?) {
            if (value == null) {
                writer.nullValue()
            } else {
                // Matching uses the exact runtime class, so an instance of a subclass of a
                // registered subtype fails the require below.
                val index = subtypes.indexOf(value.javaClass)
                require(index != -1) {
                    "Expected one of $subtypes but found $value, a ${value.javaClass}. Register this subtype."
                }
                val labels = jsonAdapters[index]

                writer.beginObject()
                // Flattening lets the subtype adapter's own object merge into the object opened
                // here instead of nesting a second object inside it.
                val flattenToken = writer.beginFlatten()
                labels.toJson(writer, value)
                writer.endFlatten(flattenToken)
                writer.endObject()
            }
        }

        override fun toString() = "SemiSafePolymorphicJsonAdapter($labelKey)"
    }

    companion object {
        @CheckReturnValue
        fun <T : Any> of(baseType: Class<T>?, labelKey: String?): SemiSafePolymorphicJsonAdapterFactory<T> {
            // The parameters are nullable so Java callers can pass null, which is rejected here
            // with an explicit message.
            if (baseType == null) throw NullPointerException("baseType == null")
            if (labelKey == null) throw NullPointerException("labelKey == null")
            // Object is refused because create would then take every request whose raw type is
            // Object.
            if (baseType == Any::class.java) {
                throw IllegalArgumentException("The base type must not be Object. Consider using a marker interface.")
            }
            return SemiSafePolymorphicJsonAdapterFactory(
                baseType,
                labelKey,
                emptyList(),
                emptyList()
            )
        }
    }
}

fun <T: Any> SemiSafePolymorphicJsonAdapterFactory<T>.withSubtypes(types: Map<String, Class<out T>>): SemiSafePolymorphicJsonAdapterFactory<T> {
    // Each entry goes through withSubtype, so a duplicate label still fails its check. Subtypes
    // are added in the map's iteration order, starting from this factory.
    return types.entries.fold(this) { f, (k, v) -> f.withSubtype(v, k) }
}
