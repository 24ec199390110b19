/*
 * Runs the chat's DownloadManager against a loopback HttpServer. A request without a Range header
 * gets only the size; a ranged request gets that slice of body. The server records every Range it
 * is asked for. Ranges starting at or past refuseFrom get a 503, but only once bundle.zip.cfg
 * exists. download() enqueues one task and idles the main looper until a listener callback sets
 * the outcome. The tests check a whole download split into three ranges, and a resumed download
 * that asks only for the blocks the failed one lacked.
 */
package sh.lilith.lilithchat.lib.downloader

import android.app.Application
import android.os.Bundle
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sh.lilith.WAIT_MILLIS

/** The chat's block downloader (as the JS bundle update uses it) against a local server of byte ranges. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadManagerTest {
    /**
     * A repeating 0..250 pattern. Since 251 does not divide the 262,144-byte block size, a block
     * written at the wrong offset would change the file's bytes.
     */
    private val body = ByteArray(600_000) { (it % 251).toByte() }
    private val ranges = mutableListOf<String>()
    /**
     * Volatile because the server's pool threads read it while the test thread changes it between
     * downloads.
     */
    @Volatile private var refuseFrom = Long.MAX_VALUE
    private val pool = Executors.newCachedThreadPool()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/bundle.zip") { ex ->
            val range = ex.requestHeaders.getFirst("Range")
            if (range == null) {
                ex.responseHeaders.add("Content-Length", body.size.toString())
                // Length -1 sends headers with no body, so this answer carries only the
                // Content-Length set above.
                ex.sendResponseHeaders(200, -1)
            } else {
                // A header such as bytes=262144-524287 gives start 262144 and an inclusive end
                // 524287, hence the end - start + 1 lengths below.
                val (start, end) = range.removePrefix("bytes=").split("-").map { it.toLong() }
                synchronized(ranges) { ranges.add(range) }
                if (start >= refuseFrom) {
                    // refused once the blocks below are saved, in whatever order the loaders ask
                    val until = System.currentTimeMillis() + WAIT_MILLIS
                    // The 503 is held back, for at most WAIT_MILLIS, until bundle.zip.cfg appears,
                    // so the download fails only after that file is written.
                    while (!File(dir, "bundle.zip.cfg").exists() && System.currentTimeMillis() < until) Thread.sleep(10)
                    ex.sendResponseHeaders(503, -1)
                } else {
                    ex.sendResponseHeaders(206, end - start + 1)
                    ex.responseBody.use { it.write(body, start.toInt(), (end - start + 1).toInt()) }
                }
            }
            ex.close()
        }
        // A cached pool serves several range requests at once, including one parked in the wait
        // above.
        executor = pool
        start()
    }
    /**
     * The handler reads dir only when a request arrives, by which time construction has set it.
     */
    private val dir = Files.createTempDirectory("bundles").toFile()

    @After
    fun stop() {
        server.stop(0)
        pool.shutdown()
    }

    /**
     * Listener callbacks write outcome. The loop idles the main looper every 20 ms so callbacks
     * posted there run. It returns "none" if no callback came within WAIT_MILLIS.
     */
    private fun download(): String {
        var outcome: String? = null
        val task = DownloadTask.Builder().setUrl("http://127.0.0.1:${server.address.port}/bundle.zip")
            .setFile(dir.path, "bundle.zip").setListener(object : DownloadTask.Listener {
                override fun onDownloadStart(url: String, file: String, size: Long, progress: Double) {}
                override fun onDownloadProgress(url: String, file: String, size: Long, progress: Double, speed: Double) {}
                override fun onDownloadFail(url: String, file: String, size: Long, progress: Double, code: Int, message: String?) { outcome = "fail $code" }
                override fun onDownloadSuccess(url: String, file: String, size: Long, extra: Bundle?) { outcome = file }
            }).build()
        DownloadManager.getInstance().enqueue(task)
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while (outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return outcome ?: "none"
    }

    @Test
    fun aFileIsLoadedInBlocksIntoItsFile() {
        assertEquals(File(dir, "bundle.zip").path, download())
        assertArrayEquals(body, File(dir, "bundle.zip").readBytes())
        // 600,000 bytes in 262,144-byte blocks give three ranges: 0-262143, 262144-524287 and
        // 524288-599999.
        assertEquals(3, ranges.size)
    }

    @Test
    fun aFailedDownloadResumesWithTheBlocksItLacks() {
        // 256 × 1024 = 262,144, so the first block is served and the other two are refused.
        refuseFrom = 256 * 1024L
        assertTrue(download().startsWith("fail"))
        assertTrue(File(dir, "bundle.zip.cfg").exists())
        // Only the second run's requests are compared. They are sorted because parallel loaders
        // ask in any order, and the block at 0 that was already saved is not asked for again.
        ranges.clear()
        refuseFrom = Long.MAX_VALUE
        assertEquals(File(dir, "bundle.zip").path, download())
        assertArrayEquals(body, File(dir, "bundle.zip").readBytes())
        assertEquals(listOf("bytes=262144-524287", "bytes=524288-599999"), ranges.sorted())
    }
}
