/*
 * Exercises ExtHttpConnection against an in-process HTTP server on a free local port. Each test
 * subclasses the connection so that the Lua callback lands in a queue, starts the connection, and
 * reads the next (status, arg1, arg2) triple from that queue. The handlers answer a cookie-setting
 * login, an empty 204 reply, an echo of the request's cookie and body, and a file that honours
 * HEAD and byte-range requests.
 */
package com.vellavia.engine

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.galnotra.sdk.base.downloader.DownloadManager
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sh.lilith.WAIT_MILLIS

/** Lua's HTTP requests (with cookies) and file downloads (through the downloader) over a local server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExtHttpConnectionTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: HttpServer
    /**
     * Deterministic content, served whole or in ranges, that the download test compares byte for
     * byte with the saved file.
     */
    private val data = ByteArray(150_000) { (it * 31 % 251).toByte() }
    private val results = LinkedBlockingQueue<List<Any?>>()

    @Before
    fun setUp() {
        System.loadLibrary("EngineDll")
        ExtHttpConnection.init()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/login") { ex -> reply(ex, 200, "hello".toByteArray()) { set("Set-Cookie", "sid=abc; Path=/") } }
        server.createContext("/empty") { ex -> ex.sendResponseHeaders(204, -1); ex.close() }
        server.createContext("/echo") { ex ->
            val body = ex.requestBody.readBytes().decodeToString()
            reply(ex, 200, "cookie=${ex.requestHeaders.getFirst("Cookie")};body=$body".toByteArray())
        }
        server.createContext("/file.bin") { ex ->
            val range = ex.requestHeaders.getFirst("Range")
            // A HEAD request gets only the total length; -1 tells HttpServer there is no body.
            if (ex.requestMethod == "HEAD") {
                ex.responseHeaders.set("Content-Length", data.size.toString())
                ex.sendResponseHeaders(200, -1)
                ex.close()
            } else if (range != null) {
                // "bytes=0-99" splits into from 0 and to 99; the end is inclusive, so
                // copyOfRange(0, 100) sends 100 bytes with status 206. Both bounds must be
                // numbers, or toInt throws.
                val (from, to) = range.removePrefix("bytes=").split("-").map { it.toInt() }
                reply(ex, 206, data.copyOfRange(from, to + 1))
            } else {
                reply(ex, 200, data)
            }
        }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun reply(ex: HttpExchange, code: Int, body: ByteArray, headers: com.sun.net.httpserver.Headers.() -> Unit = {}) {
        // Headers must be set before sendResponseHeaders, which writes them out; use then closes
        // the body stream and so ends the exchange.
        ex.responseHeaders.headers()
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    private fun connection(path: String) = object : ExtHttpConnection(url(path), path) {
        // Replaces the native callback so each result is queued instead of reaching Lua.
        override fun jniCallLuaCallback(statusCode: Int, arg1: String?, arg2: String?) {
            results.add(listOf(statusCode, arg1, arg2))
        }
    }

    /** Waits for the next Lua callback, running the main looper that the downloader reports on. */
    private fun nextResult(): List<Any?> {
        val deadline = System.currentTimeMillis() + WAIT_MILLIS
        while (System.currentTimeMillis() < deadline) {
            // The main looper is idled on each round because the downloader's callbacks wait on
            // it; 50 ms polls keep both moving until WAIT_MILLIS runs out.
            shadowOf(Looper.getMainLooper()).idle()
            results.poll(50, TimeUnit.MILLISECONDS)?.let { return it }
        }
        throw AssertionError("no callback")
    }

    @Test
    fun requestKeepsCookiesAndPostsBody() {
        connection("/login").apply { setRequestMethod("get") }.start()
        assertEquals(listOf(200, "hello", ""), nextResult())

        // A fresh connection object still sends sid=abc, so the cookie from /login is kept beyond
        // the connection that received it.
        connection("/echo").apply {
            setRequestMethod("post")
            setBody("ping")
        }.start()
        assertEquals(listOf(200, "cookie=sid=abc;body=ping", ""), nextResult())
    }

    @Test
    fun emptyAnswerStillReachesLua() {
        connection("/empty").apply { setRequestMethod("get") }.start()
        // Although the server answers 204 with no body, Lua gets status 200 and two empty strings.
        assertEquals(listOf(200, "", ""), nextResult())
    }

    @Test
    fun downloadsFileIntoDocPath() {
        // The downloader is given the application before the download starts, and SetDocPath makes
        // the relative file name land inside the temporary folder; uninit runs after the checks.
        DownloadManager.getInstance().init(RuntimeEnvironment.getApplication(), DownloadManager.Config())
        AndroidUtils.SetDocPath(folder.root.path)

        connection("/file.bin").apply { setFilename("dl/file.bin") }.start()

        assertEquals(listOf(200, "dl/file.bin", ""), nextResult())
        assertArrayEquals(data, folder.root.resolve("dl/file.bin").readBytes())
        DownloadManager.getInstance().uninit()
    }
}
