/*
 * Tests that the file manager reads files from an OBB zip when they are not in the assets. A fresh
 * OBB is built for each test with one compressed text entry and one stored binary entry. Streams
 * are read by name, and file descriptors are available only for entries stored without
 * compression.
 */
package com.vellavia.engine

import android.app.Activity
import android.app.Application
import java.io.File
import java.io.FileOutputStream
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AssetObbFileManagerTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The stored entry needs its size and CRC set before it is written, because `ZipOutputStream`
     * writes them in the entry header instead of after the data.
     */
    private fun obb(): File {
        val file = folder.newFile("main.1.obb")
        ZipOutputStream(FileOutputStream(file)).use { zip ->
            zip.putNextEntry(ZipEntry("text/readme.txt"))
            zip.write("hello from the obb".toByteArray())
            zip.closeEntry()
            // The bytes 0 to 63, so the descriptor's contents can be checked byte for byte.
            val raw = ByteArray(64) { it.toByte() }
            val stored = ZipEntry("audio/clip.bank").apply {
                method = ZipEntry.STORED
                size = raw.size.toLong()
                crc = CRC32().apply { update(raw) }.value
            }
            zip.putNextEntry(stored)
            zip.write(raw)
            zip.closeEntry()
        }
        return file
    }

    @Test
    fun filesMissingFromTheAssetsAreReadFromTheObb() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val manager = AssetObbFileManager()
        // `init` gets the OBB's path.
        manager.init(activity, obb().path)

        assertEquals("hello from the obb", manager.GetInputStream("text/readme.txt").reader().readText())
        val fd = manager.GetFD("audio/clip.bank")
        // The descriptor covers exactly the 64 stored bytes.
        assertEquals(64L, fd.length)
        assertArrayEquals(ByteArray(64) { it.toByte() }, fd.createInputStream().use { it.readNBytes(64) })
        // a compressed entry has no descriptor into the zip, and unknown names give nothing
        assertNull(manager.GetFD("text/readme.txt"))
        assertNull(manager.GetInputStream("missing.dat"))
    }
}
