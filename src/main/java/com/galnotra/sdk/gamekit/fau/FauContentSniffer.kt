/*
 * Guesses a file's MIME type from its leading bytes. sniffOrNull reads a short header, reads more
 * when an ftyp box declares more bytes than were read, and passes the bytes to sniffHeader.
 * sniffHeader tries fixed signatures in order and returns the first match or null. sniff replaces
 * null with FALLBACK.
 */
package com.galnotra.sdk.gamekit.fau

import java.io.File
import java.io.FileInputStream

object FauContentSniffer {

    const val FALLBACK = "application/octet-stream"

    private const val MAX_FTYP_BYTES = 1024
    private const val BASE_HEADER_BYTES = 64

    fun sniff(file: File): String = sniffOrNull(file) ?: FALLBACK

    fun sniffOrNull(file: File): String? {
        var header = ByteArray(BASE_HEADER_BYTES)
        // A single read may return fewer than 64 bytes. A missing or unreadable file gives -1, so
        // it yields null, as does any file under 4 bytes.
        var len = runCatching { FileInputStream(file).use { it.read(header) } }.getOrElse { -1 }
        if (len < 4) return null

        // ftyp box larger than the base header: re-read up to MAX_FTYP_BYTES to see compatible brands
        val boxSize = ftypBoxSize(header, len)
        // Example: a declared box size of 200 with 64 bytes read reopens the file and reads into a
        // 200-byte buffer. Sizes above 1024 are capped.
        if (boxSize > len) {
            val expandedBuffer = ByteArray(minOf(boxSize, MAX_FTYP_BYTES))
            val expandedLen = runCatching { FileInputStream(file).use { it.read(expandedBuffer) } }.getOrElse { -1 }
            // The wider buffer is kept only if it actually returned more bytes than the first
            // read.
            if (expandedLen > len) {
                header = expandedBuffer
                len = expandedLen
            }
        }

        return sniffHeader(header, len)
    }

    private fun ftypBoxSize(header: ByteArray, len: Int): Int {
        if (len < 8) return 0
        // Returns 0, meaning no second read, unless bytes 4 to 7 spell ftyp.
        if (!"ftyp".indices.all { i -> header[4 + i].toInt() and 0xFF == "ftyp"[i].code }) {
            return 0
        }
        val n = ((header[0].toInt() and 0xFF) shl 24) or
            ((header[1].toInt() and 0xFF) shl 16) or
            ((header[2].toInt() and 0xFF) shl 8) or
            (header[3].toInt() and 0xFF)
        // The size is big-endian. A value with the top bit set turns negative and is clamped to 0.
        return n.coerceAtLeast(0)
    }

    fun sniffHeader(header: ByteArray, len: Int): String? {
        // Positions at or past len read as -1, so a signature longer than the data never matches.
        fun at(i: Int): Int = if (i < len) header[i].toInt() and 0xFF else -1
        fun ascii(offset: Int, s: String): Boolean {
            for (i in s.indices) {
                if (at(offset + i) != s[i].code) return false
            }
            return true
        }
        fun compatible(boxSize: Int, compatible: String): Boolean {
            // Brand slots are checked every 4 bytes from offset 16 up to the box size clamped to
            // len. For example, a size of 24 checks offsets 16 and 20.
            for (off in 16 until boxSize step 4) {
                if (ascii(off, compatible)) return true
            }
            return false
        }

        if (at(0) == 0xFF && at(1) == 0xD8 && at(2) == 0xFF) return "image/jpeg"

        if (at(0) == 0x89 && ascii(1, "PNG")) return "image/png"

        if (ascii(0, "GIF8")) return "image/gif"

        if (ascii(0, "RIFF") && ascii(8, "WEBP")) return "image/webp"

        if (ascii(4, "ftyp")) {
            val boxSize = (at(0) shl 24) or (at(1) shl 16) or (at(2) shl 8) or at(3)
            val boxSize2 = minOf(boxSize.coerceAtLeast(0), len)
            val major = buildString {
                repeat(4) { append((at(8 + it)).toChar()) }
            }
            // An unknown major brand returns null here without trying the BMP, PDF or ZIP checks
            // below.
            return when {
                major == "avif" || major == "avis" -> "image/avif"
                major == "heic" || major == "heix" || major == "hevc" ||
                    major == "heim" || major == "heis" || major == "hevx" ->
                    "image/heic"
                major == "mif1" || major == "msf1" -> {
                    if (compatible(boxSize2, "avif") || compatible(boxSize2, "avis")) {
                        "image/avif"
                    } else {
                        "image/heif"
                    }
                }
                else -> null
            }
        }

        if (at(0) == 0x42 && at(1) == 0x4D) return "image/bmp"

        if (ascii(0, "%PDF")) return "application/pdf"

        if (at(0) == 0x50 && at(1) == 0x4B && (at(2) == 0x03 || at(2) == 0x05)) {
            return "application/zip"
        }

        return null
    }
}
