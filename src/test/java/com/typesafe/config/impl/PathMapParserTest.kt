/*
 * Checks that PathMapParser nests dotted keys into maps and skips non-string keys, and that a key
 * that is also a parent keeps only its children.
 */
package com.typesafe.config.impl

import com.typesafe.config.ConfigOriginFactory
import org.junit.Assert.assertEquals
import org.junit.Test

class PathMapParserTest {
    private val origin = ConfigOriginFactory.newSimple("properties")

    private fun parse(entries: Map<*, String>) =
        PathMapParser.fromEntrySet(origin, entries.entries).unwrapped()

    @Test
    fun dottedKeysBecomeNestedObjects() {
        val root = parse(mapOf("a.b.c" to "1", "a.d" to "2", "e" to "3", 7 to "skipped"))
        assertEquals(mapOf("a" to mapOf("b" to mapOf("c" to "1"), "d" to "2"), "e" to "3"), root)
    }

    @Test
    fun aKeyThatIsAlsoAParentIsDroppedForTheObject() {
        assertEquals(mapOf("a" to mapOf("b" to "y")), parse(mapOf("a" to "x", "a.b" to "y")))
    }
}
