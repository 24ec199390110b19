/*
 * Checks DownloadHelper.downloadToFile against a loopback HttpServer with three paths. voice.amr
 * serves a 10,000-byte body, missing always answers 404, and busy.amr answers 503 to the first
 * request and the body afterwards. The requests counter shows how many tries each call made.
 * Progress records the last progress and total, the number of errors and whether it completed.
 * Each test gets its own server on a free port, stopped afterwards.
 */
package sh.lilith.lilithchat.lib.util

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The chat's downloader (voice messages, JS bundles) fetching a file from a local server. */
class DownloadHelperTest {
    private val body = ByteArray(10_000) { (it % 251).toByte() }
    /**
     * busy.amr refuses only while requests is 1, so its first try fails and its second succeeds.
     * Each test instance starts the count at zero.
     */
    private var requests = 0
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/voice.amr") { ex ->
            requests++
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        createContext("/missing") { ex -> requests++; ex.sendResponseHeaders(404, -1); ex.close() }
        createContext("/busy.amr") { ex ->
            requests++
            if (requests == 1) { ex.sendResponseHeaders(503, -1); ex.close() }
            else { ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    private class Progress : DownloadHelper.OnProgressUpdateListener {
        var last = 0L; var total = 0L; var completed = false; var errors = 0
        override fun onProgressUpdate(progress: Long, total: Long) { last = progress; this.total = total }
        override fun onError(e: Exception?) { errors++ }
        override fun onComplete() { completed = true }
    }

    @Test
    fun aFileIsDownloadedWithItsProgress() {
        val file = File.createTempFile("voice", ".amr")
        val progress = Progress()
        // maxTry is 3, yet one request suffices, and progress ends at 10,000 of 10,000 before
        // onComplete.
        assertTrue(DownloadHelper.downloadToFile("$base/voice.amr", file, 3, progress))
        assertArrayEquals(body, file.readBytes())
        assertEquals(body.size.toLong(), progress.last)
        assertEquals(body.size.toLong(), progress.total)
        assertTrue(progress.completed)
        assertEquals(1, requests)
    }

    @Test
    fun aDownloadRefusedOnceIsWrittenByTheNextTry() {
        val file = File.createTempFile("voice", ".amr")
        assertTrue(DownloadHelper.downloadToFile("$base/busy.amr", file, 2, Progress()))
        assertArrayEquals(body, file.readBytes())
        // With maxTry 2, the 503 uses up the first try and the second writes the whole body.
        assertEquals(2, requests)
    }

    @Test
    fun aRefusedDownloadIsTriedMaxTryTimesThenReportedOnce() {
        val progress = Progress()
        // The 404 is tried twice, yet onError fires only once for both tries, and onComplete never
        // fires.
        assertFalse(DownloadHelper.downloadToFile("$base/missing", File.createTempFile("voice", ".amr"), 2, progress))
        assertEquals(2, requests)
        assertEquals(1, progress.errors)
        assertFalse(progress.completed)
    }
}
