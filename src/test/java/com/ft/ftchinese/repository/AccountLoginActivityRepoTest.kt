/*
 * Pages one user's login activity through AccountLoginActivityRepo against a stub that returns two
 * entries per page, newest first, with a cursor for the next page.
 */
package com.ft.ftchinese.repository

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import stubs.ApiStubServer

@RunWith(AndroidJUnit4::class)
class AccountLoginActivityRepoTest {
    /**
     * pageSize 2 splits the user's three entries into a page of two and a page of one.
     */
    private val stub = ApiStubServer(pageSize = 2).start()

    @After
    fun tearDown() = stub.close()

    @Test
    fun pagesThroughTheUsersActivityByCursor() = runBlocking {
        HostConfig.server = stub.url
        (1..3).forEach { n ->
            stub.addLoginActivity("u1", buildJsonObject {
                put("id", "a$n"); put("type", "login"); put("title", "Sign-in $n")
                put("firstAt", "2024-01-0${n}T08:00:00Z"); put("environment", "Android")
            })
        }
        // An entry of another user, which must not appear in u1's pages.
        stub.addLoginActivity("u2", buildJsonObject {
            put("id", "other"); put("type", "login"); put("title", "Other user")
            put("firstAt", "2024-01-01T08:00:00Z"); put("environment", "Web")
        })

        val first = AccountLoginActivityRepo.load("u1")
        // Newest first: a3 and a2, then the cursor gives a1 and no further cursor, since the list
        // ends there.
        assertEquals(listOf("a3", "a2"), first.items.map { it.id })

        val second = AccountLoginActivityRepo.load("u1", first.nextCursor)
        assertEquals(listOf("a1"), second.items.map { it.id })
        assertNull(second.nextCursor)
    }
}
