/*
 * Runs the download manager against a local CDN stub that serves one 300,000-byte file. Each
 * listener callback under test is turned into a string on a blocking queue, and next() waits for
 * the next string while running main-looper work. The tests cover a download by CDN key plus a
 * missing key, the mobile-network and MD5 checks on a plain URL task, and an unzip batch whose one
 * item fails. The manager is initialised before each test and uninitialised after it, and the stub
 * is then stopped.
 */
package com.galnotra.sdk.base.downloader

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Looper
import com.galnotra.stubs.backend.CdnStubServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sh.lilith.WAIT_MILLIS
import org.robolectric.shadows.ShadowNetworkInfo

/** The downloader's multi-block downloads, and its CDN downloads found through the CDN check. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadManagerTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var cdn: CdnStubServer
    /**
     * Byte i is (i * 7) mod 253, so the content repeats every 253 bytes rather than being uniform.
     * For example, byte 40 is 280 mod 253 = 27.
     */
    private val data = ByteArray(300_000) { (it * 7 % 253).toByte() }
    /**
     * A blocking queue lets callbacks from download threads hand their results to the test thread.
     */
    private val events = LinkedBlockingQueue<String>()
    private val listener = object : DownloadTask.Listener {
        override fun onDownloadStart(url: String?, path: String?, total: Long, percent: Double) {}
        override fun onDownloadProgress(url: String?, path: String?, total: Long, percent: Double, speed: Double) {}
        override fun onDownloadSuccess(url: String?, path: String?, total: Long, extra: Bundle?) {
            events.add("success $path $total")
        }
        override fun onDownloadFail(url: String?, path: String?, total: Long, percent: Double, errCode: Int, errMsg: String?) {
            events.add("fail $errCode")
        }
    }

    @Before
    fun setUp() {
        cdn = CdnStubServer.start()
        cdn.useInThisJvm()
        cdn.put("pack/level1.bin", data)
        // maxBlockSize 65536 is smaller than the file, so one download spans several blocks
        // (300000 / 65536 is about 4.6).
        DownloadManager.getInstance().init(RuntimeEnvironment.getApplication(), DownloadManager.Config().apply { maxBlockSize = 65536 })
    }

    @After
    fun tearDown() {
        DownloadManager.getInstance().uninit()
        cdn.stop()
    }

    /**
     * Returns the next event, running main-looper tasks between 50 ms polls. It throws once
     * WAIT_MILLIS passes with nothing queued.
     */
    private fun next(): String {
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            events.poll(50, TimeUnit.MILLISECONDS)?.let { return it }
        }
        throw AssertionError("no download event")
    }

    @Test
    fun cdnFileIsFoundThroughTheCheckDownloadedInBlocksAndVerified() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Sets a connected Wi-Fi network in place of the mobile network Robolectric reports
        // otherwise.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val dir = folder.root.path
        // The call returns true once the task is posted. The file lands in dir under the last part
        // of the key's path, level1.bin.
        assertTrue(DownloadManager.getInstance().postLilithCdnDownloadTask(dir, "pack/level1.bin", DownloadTask.Config(), listener))
        assertEquals("success $dir/level1.bin ${data.size}", next())
        assertArrayEquals(data, folder.root.resolve("level1.bin").readBytes())

        // a key the CDN check doesn't know fails with the check's code
        DownloadManager.getInstance().postLilithCdnDownloadTask(dir, "pack/missing.bin", DownloadTask.Config(), listener)
        // The CDN check's 404 is passed through unchanged as the failure code.
        assertEquals("fail 404", next())
    }

    @Test
    fun mobileNetworkNeedsConsentAndAWrongMd5Fails() {
        // Builds a task for the stub's file URL that writes copy.bin, with the given MD5 expected.
        fun task(allowMobile: Boolean, md5: String) = DownloadTask.Builder().setURL(cdnUrl())
            .setTargetFile(folder.root.path, "copy.bin").setMD5(md5)
            .applyConfig(DownloadTask.Config().setAllowUseMobile(allowMobile)).setListener(listener).build()
        // Robolectric's network is a mobile one
        DownloadManager.getInstance().postDownloadTask(task(false, "0".repeat(32)))
        // Without mobile consent the expected code is 22. With consent, the same task fails with
        // 21 instead, the code the test ties to the MD5 check.
        assertEquals("fail 22", next())
        DownloadManager.getInstance().postDownloadTask(task(true, "0".repeat(32)))
        assertEquals("fail 21", next())
    }

    @Test
    fun unzipBatchWhoseLastItemFailsWithoutAbortStillFinishes() {
        val batch = UnzipBatch()
        // The batch holds a single item that points at a zip file that was never created.
        batch.appendItem(UnzipTask.Builder().setSource(folder.root.resolve("missing.zip").path)
            .setDest(folder.newFolder("out").path).build(), false, true)
        batch.setListener(object : UnzipBatch.Listener {
            override fun onUnzipFinished(index: Int, total: Int, unzipResult: Boolean, errorCode: Int, errorReason: String?) {
                events.add("unzip $index/$total $unzipResult $errorCode")
            }
            override fun onUnzipProgress(index: Int, total: Int, progress: Double, currentItemZipPath: String?, currentItem: String?) {}
        })
        DownloadManager.getInstance().postUnzipBatch(batch)
        // The callback reports index 0 of a total of 1, a false result and code 20, so the failing
        // last item still produces a finished callback.
        assertEquals("unzip 0/1 false 20", next())
    }

    /**
     * The port is read from the downloader.cdn_check_port system property each time the URL is
     * built.
     */
    private fun cdnUrl(): String =
        "http://127.0.0.1:${System.getProperty("downloader.cdn_check_port")}/files/pack/level1.bin"
}
