package com.galravik.kiosk

import com.typesafe.config.impl.ConfigString
import com.typesafe.config.impl.SimpleConfigObject
import com.typesafe.config.impl.y0_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import origin.ValueOrigin

class ConfigTest {
    private val origin = ValueOrigin("properties")

    private fun SimpleConfigObject.obj(key: String) = value[key] as SimpleConfigObject
    private fun SimpleConfigObject.str(key: String) = (value[key] as ConfigString).value

    @Test
    fun dottedKeysBecomeNestedObjects() {
        val root = y0_2.a(origin, mapOf("a.b.c" to "1", "a.d" to "2", "e" to "3", 7 to "skipped").entries) as SimpleConfigObject
        assertEquals(setOf("a", "e"), root.value.keys)
        assertEquals("1", root.obj("a").obj("b").str("c"))
        assertEquals("2", root.obj("a").str("d"))
        assertEquals("3", root.str("e"))
    }

    @Test
    fun aKeyThatIsAlsoAParentIsDroppedForTheObject() {
        val root = y0_2.a(origin, mapOf("a" to "x", "a.b" to "y").entries) as SimpleConfigObject
        assertEquals("y", root.obj("a").str("b"))
        assertFalse(root.value["a"] is ConfigString)
    }
}
