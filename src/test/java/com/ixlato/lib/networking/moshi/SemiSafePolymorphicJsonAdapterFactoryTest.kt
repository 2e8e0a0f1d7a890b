/*
 * The rules of the polymorphic adapter that home and page JSON items are decoded with: the label
 * picks the subtype wherever it stands, an unknown label goes to the default or to null, and a
 * value is written back flat with its label.
 */
package com.ixlato.lib.networking.moshi

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SemiSafePolymorphicJsonAdapterFactoryTest {
    sealed interface Item
    data class Text(val body: String) : Item
    data class Image(val url: String) : Item
    data class Unknown(val raw: String) : Item

    private val factory = SemiSafePolymorphicJsonAdapterFactory.of(Item::class.java, "type")
        .withSubtypes(mapOf("text" to Text::class.java, "image" to Image::class.java))

    private fun adapter(factory: SemiSafePolymorphicJsonAdapterFactory<Item>) =
        Moshi.Builder().add(factory).addLast(KotlinJsonAdapterFactory()).build().adapter(Item::class.java)

    @Test
    fun labelPicksTheSubtypeWhereverItStands() {
        val items = listOf("""{"type":"image","url":"a.png"}""", """{"url":"b.png","type":"image"}""")
            .map { adapter(factory).fromJson(it) }
        assertEquals(listOf(Image("a.png"), Image("b.png")), items)
    }

    @Test
    fun unknownLabelGoesToTheDefaultOrToNull() {
        val json = """{"type":"video","src":"v.mp4"}"""
        assertNull(adapter(factory).fromJson(json))
        assertNull(adapter(factory).fromJson("""{"src":"v.mp4"}"""))
        val withDefault = factory.withDefaultCreator { Unknown(it) }
        assertEquals(Unknown("{type=video, src=v.mp4}"), adapter(withDefault).fromJson(json))
        assertNull(adapter(factory.withDefaultCreator(shouldUseDefault = false) { Unknown(it) }).fromJson(json))
    }

    @Test
    fun valueIsWrittenFlatWithItsFields() {
        assertEquals("""{"body":"hi"}""", adapter(factory).toJson(Text("hi")))
    }

    @Test(expected = IllegalArgumentException::class)
    fun aLabelTakesOneSubtypeOnly() {
        factory.withSubtype(Unknown::class.java, "text")
    }
}
