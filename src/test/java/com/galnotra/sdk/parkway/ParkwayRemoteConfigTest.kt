/*
 * Tests ParkwayRemoteConfigManager.getRawConfig against a loopback server that serves the prod
 * parkway and report JSON and answers 404 for any other path. Each test replaces
 * SDKConfig.parkConfigJson with an abroad endpoint list built by useEndpoints, so the fetch works
 * only through the endpoints named there.
 */
package com.galnotra.sdk.parkway

import android.app.Application
import com.galnotra.sdk.base.config.SDKConfig
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ParkwayRemoteConfigTest {
    private lateinit var server: HttpServer
    /**
     * The handler runs on server threads, so additions are synchronised on the list.
     */
    private val requested = mutableListOf<String>()

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            synchronized(requested) { requested.add(path) }
            val body = when (path) {
                "/park/parkway/prod.json" -> """{"meta_info":{"environment":"prod"}}"""
                "/park/report/prod.json" -> """{"sls":{}}"""
                else -> null
            }
            // An unknown path gets an empty 404, and a length of -1 tells HttpServer there is no
            // body.
            val bytes = body?.toByteArray() ?: ByteArray(0)
            exchange.sendResponseHeaders(if (body == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // Runs after the server starts; each test then overwrites parkConfigJson through
        // useEndpoints.
        SDKConfig.init(RuntimeEnvironment.getApplication(), false)
    }

    @After
    fun stopServer() = server.stop(0)

    private fun useEndpoints(vararg endpoints: String) {
        // joinToString quotes each endpoint and separates them with commas; no arguments give an
        // empty array.
        SDKConfig.parkConfigJson = """{"parkway_endpoints_abroad": [${endpoints.joinToString { "\"$it\"" }}]}"""
    }

    @Test
    fun theNextEndpointIsTriedWhenOneFails() = runBlocking {
        val base = "http://127.0.0.1:${server.address.port}"
        // nothing listens on port 1 of this machine: the first endpoint fails to connect
        useEndpoints("http://127.0.0.1:1", base)
        // Port 1 refuses the connection, so both files come from the second endpoint, and the tag
        // reads network.
        val config = ParkwayRemoteConfigManager.getRawConfig(SDKConfig.isForeign, SDKConfig.isFarlight, "prod")
        assertEquals("""{"meta_info":{"environment":"prod"}}""", config.parkwayConfig)
        assertEquals("""{"sls":{}}""", config.reportConfig)
        assertEquals("network", config.tag)
    }

    @Test
    fun anUnknownEnvironmentFailsWithTheLastEndpointsError() = runBlocking {
        useEndpoints("http://127.0.0.1:${server.address.port}")
        try {
            // No file exists for the environment nope, so the only endpoint's HTTP status 404
            // becomes the error code.
            ParkwayRemoteConfigManager.getRawConfig(true, false, "nope")
            fail("expected GetParkwayConfigException")
        } catch (e: GetParkwayConfigException) {
            assertEquals("404", e.errCode)
        }
        // With an empty endpoint list there is nothing to try, and the error code is -2 instead.
        useEndpoints()
        try {
            ParkwayRemoteConfigManager.getRawConfig(true, false, "prod")
            fail("expected GetParkwayConfigException")
        } catch (e: GetParkwayConfigException) {
            assertEquals("-2", e.errCode)
        }
    }
}
