/*
 * Checks the sign of VersionUtils.compare. Numeric segments compare as numbers, suffixes after the
 * digits compare as text, "1.0.0" equals "1", and a segment without digits gives null.
 */
package com.eltenix.analytics.internal.helpfultools

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class VersionUtilsTest {
    private fun sign(first: String, second: String) = Integer.signum(VersionUtils.compare(first, second)!!)

    @Test
    fun comparesSegmentByNumberThenSuffix() {
        assertEquals(-1, sign("1.2.10", "1.3"))
        assertEquals(1, sign("1.10", "1.9"))
        assertEquals(-1, sign("1.0", "1.0.1"))
        assertEquals(1, sign("1.0.1", "1.0"))
        assertEquals(0, sign("1.0.0", "1"))
        assertEquals(-1, sign("01.2", "1.3"))
        assertEquals(-1, sign("1a", "1ab"))
        assertEquals(1, sign("1b", "1ab"))
        assertEquals(-1, sign("1", "1a"))
        assertNull(VersionUtils.compare("1.x", "1.2"))
    }
}
