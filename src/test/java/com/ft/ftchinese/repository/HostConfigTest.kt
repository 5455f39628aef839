/*
 * Checks that trustedAuthOrigin returns the https scheme and host for the configured server's host
 * or another host under the same domain, and null for look-alike hosts, plain http, or text that
 * is not a URL.
 */
package com.ft.ftchinese.repository

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HostConfigTest {
    @Test
    fun onlyTheAppsOwnHostsAreTrusted() {
        HostConfig.server = "https://www.example.com"

        assertEquals("https://www.example.com", HostConfig.trustedAuthOrigin("https://www.example.com/story/1?x=1"))
        assertEquals("https://api.example.com", HostConfig.trustedAuthOrigin("https://api.example.com/a"))
        // This host only begins with the domain's name, so it is not trusted.
        assertNull(HostConfig.trustedAuthOrigin("https://example.com.evil.org/"))
        assertNull(HostConfig.trustedAuthOrigin("http://www.example.com/"))
        assertNull(HostConfig.trustedAuthOrigin("not a url"))
    }
}
