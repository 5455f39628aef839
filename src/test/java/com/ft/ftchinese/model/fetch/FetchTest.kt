/*
 * Runs Fetch against ApiStubServer to check request headers and error mapping. An API key plus a
 * user id fetches that user's account. A missing key, an unknown user or an unreachable server
 * ends as an APIError or another exception, which FetchResult turns into a localized or text
 * error. The stub is started and HostConfig pointed at it before each test, and closed after it.
 */
package com.ft.ftchinese.model.fetch

import com.ft.ftchinese.R
import com.ft.ftchinese.repository.Endpoint
import com.ft.ftchinese.repository.HostConfig
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.ApiStubServer

@RunWith(AndroidJUnit4::class)
class FetchTest {
    private val stub = ApiStubServer()

    @Before
    fun setUp() {
        stub.start()
        HostConfig.server = stub.url
    }

    @After
    fun tearDown() = stub.close()

    /**
     * Runs the request and returns the APIError it must throw; the test fails if nothing is
     * thrown.
     */
    private fun apiError(fetch: Fetch) = assertThrows(APIError::class.java) { fetch.endOrThrow() }

    @Test
    fun apiKeyAndUserIdArriveAndSelectTheAccount() {
        val account = buildJsonObject { put("id", "u1"); put("email", "a@example.org") }
        stub.putAccount("u1", account)

        val resp = Fetch().get(Endpoint.account).setApiKey().setUserId("u1").noCache().endString()

        assertEquals(200, resp.code)
        // The body is parsed back to JSON, so the comparison is on content, not formatting.
        assertEquals(account, marshaller.parseToJsonElement(resp.body!!))
    }

    @Test
    fun errorStatusesBecomeApiErrorsAndResults() {
        // Without setApiKey the stub answers 401, which maps to the unauthorized string.
        val noKey = apiError(Fetch().get(Endpoint.account).setUserId("u1"))
        assertEquals(401, noKey.statusCode)
        assertEquals(FetchResult.LocalizedError(R.string.api_unauthorized), FetchResult.fromApi(noKey))

        // A status without a message of its own shows the server's.
        val missing = apiError(Fetch().get(Endpoint.account).setApiKey().setUserId("nobody"))
        assertEquals(FetchResult.TextError("Account not found"), FetchResult.fromApi(missing))

        stub.close()
        // With the stub closed the connection fails, so the catch branch runs and the exception
        // maps to the network-failure string.
        val result = try {
            Fetch().get(Endpoint.account).setApiKey().endOrThrow()
            null
        } catch (e: Exception) {
            FetchResult.fromException(e)
        }
        assertEquals(FetchResult.LocalizedError(R.string.api_network_failure), result)
    }
}
