/*
 * Parsing of the SVG symbol files the rasterizer draws from: a symbol that holds a nested symbol
 * (inside its defs) keeps the shapes after it and the symbols after it are still found, and path
 * data that ends in a space parses to the end without an error.
 */
package com.brivitra.patientengagement.svgrasterizer

import com.brivitra.patientengagement.svgrasterizer.components.PathParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class SvgParsingTest {

    @Test
    fun aNestedSymbolEndsNeitherItsSymbolNorTheFile() {
        val file = SvgFile(
            """<svg xmlns="http://www.w3.org/2000/svg">""" +
                """<symbol id="a" viewBox="0 0 24 24">""" +
                """<defs><symbol id="inner"><rect id="in" width="1" height="1"/></symbol></defs>""" +
                """<rect id="after" width="24" height="24"/>""" +
                """</symbol>""" +
                """<symbol id="b" viewBox="0 0 24 24"><rect id="onB" width="2" height="2"/></symbol>""" +
                """</svg>"""
        )
        assertEquals(setOf("a", "b"), file.symbols.keys)
        assertEquals(listOf("after"), file.symbols["a"]!!.children.map { it.name })
        assertEquals(listOf("onB"), file.symbols["b"]!!.children.map { it.name })
    }

    @Test
    fun pathDataEndingInASpaceParsesToTheEnd() {
        val result = PathParser("M0 0 L10 10 ").parse()
        assertNull(result.error)
    }
}
