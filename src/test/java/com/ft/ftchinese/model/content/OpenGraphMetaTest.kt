/*
 * Checks that an Open Graph url of the form /type/id splits into its type, here video, and its id.
 */
package com.ft.ftchinese.model.content

import org.junit.Assert.assertEquals
import org.junit.Test

class OpenGraphMetaTest {
    @Test
    fun aTypeAndIdUrlGivesEachPart() {
        val meta = OpenGraphMeta(title = "", description = "", url = "/video/031c2c8a")
        assertEquals("video", meta.extractType())
        assertEquals("031c2c8a", meta.extractId())
    }
}
