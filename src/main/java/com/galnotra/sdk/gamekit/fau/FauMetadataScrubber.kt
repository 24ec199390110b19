/*
 * Copies a JPEG, PNG or WebP file byte for byte while leaving out selected metadata segments, so
 * pixel data is never decoded or changed. walk picks a per-format loop by MIME type. Each loop
 * reads one marker or chunk header at a time, then drops it, copies it or, when the output is
 * null, only reads past it. Each loop returns whether anything was dropped or, in probe mode,
 * would be. hasScrubbableSegments runs the same loops with no output. scrub writes to dst and, for
 * WebP, then rewrites the RIFF size field, because the header is copied before any chunk is
 * dropped.
 */
package com.galnotra.sdk.gamekit.fau

import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile

/**
 * 二进制级隐私元数据清除器（无状态单例）。
 *
 * 设计要点：
 * - 此类做**无损二进制级清洗**：
 *     * 不解码像素 → 无 PNG↔JPEG 转换、不丢位深 / ICC 色彩配置；
 *     * 仅清除下列元数据段，像素数据 0 损失。
 * - JPEG: 删 APP13 / Photoshop、XMP-APP1、COM (0xFE)
 * - PNG:  删 tEXt、zTXt、iTXt
 * - WebP(VP8X): 删 XMP chunk + 关掉 VP8X 的 XMP 标志位
 *
 * @throws FauImageProcessException 文件格式异常 / 截断 / 解析失败（错误码 70000007）
 */
object FauMetadataScrubber {

    /** 本器识别的 MIME 集合。 */
    fun supports(mime: String): Boolean =
        mime == "image/jpeg" || mime == "image/png" || mime == "image/webp"

    /**
     * 探测 [src] 里是否真的含有可清除的元数据段。
     *
     * 与 [scrub] 走的是同一条流式扫描路径 → 探测时只是把 output 替换为 null。
     */
    fun hasScrubbableSegments(src: File, mime: String): Boolean =
        src.inputStream().buffered().use { ins -> walk(ins, out = null, mime) }

    /**
     * 把 [src] 清洗后写入 [dst]。
     *
     * @throws FauImageProcessException 格式异常
     */
    fun scrub(src: File, dst: File, mime: String) {
        // Both streams are closed by use before patchRiffSize reopens dst, so buffered output is
        // on disk before its length is read.
        src.inputStream().buffered().use { ins ->
            dst.outputStream().buffered().use { out ->
                walk(ins, out, mime)
            }
        }
        // Only WebP stores a total size in its header; JPEG and PNG output needs no patching.
        if (mime == "image/webp") patchRiffSize(dst)
    }

    // ---- 内部分发：统一返回 "是否实际剥了段" ----

    private fun walk(ins: InputStream, out: OutputStream?, mime: String): Boolean = when (mime) {
        "image/jpeg" -> walkJpeg(ins, out)
        "image/png" -> walkPng(ins, out)
        "image/webp" -> walkWebp(ins, out)
        else -> false
    }

    // ---- JPEG ----

    private fun walkJpeg(ins: InputStream, out: OutputStream?): Boolean {
        // 必须是 SOI。
        val soi = readExactly(ins, 2, "jpeg soi")
        // Anything not starting with FF D8 fails before a byte is written.
        if (soi[0] != 0xFF.toByte() || soi[1] != 0xD8.toByte()) fail("jpeg missing SOI")
        out?.write(soi)
        var stripped = false
        // Each pass handles one marker; the loop ends at end of input, or after SOS once the rest
        // has been drained.
        loop@ while (true) {
            val first = ins.read()
            if (first < 0) break
            if (first != 0xFF) fail("jpeg expects 0xFF marker prefix, got $first")
            // 跳过填充字节。
            var marker = ins.read()
            // Repeated 0xFF bytes are skipped as fill: FF FF E1 gives marker 0xE1, and the extra
            // 0xFF bytes are not written back.
            while (marker == 0xFF) marker = ins.read()
            if (marker < 0) fail("jpeg truncated at marker")

            // 无长度段：SOI/EOI/RSTn/TEM。
            if (isJpegStandaloneMarker(marker)) {
                // Standalone markers have no length field, so only the two marker bytes are
                // copied.
                out?.write(0xFF); out?.write(marker)
                continue
            }

            // 段长度（含 2 字节自身）。
            val len = readU16(ins, "jpeg segment length")
            // The length counts its own two bytes: 0x0010 means 16, leaving a 14-byte payload.
            // Values below 2 would make the payload size negative.
            if (len < 2) fail("jpeg bad segment length $len")
            val payload = readExactly(ins, len - 2, "jpeg segment payload")

            if (shouldDropJpegSegment(marker, payload)) {
                stripped = true
                // 跳过整段（marker + length + payload 都不写）。
            } else {
                out?.write(0xFF); out?.write(marker)
                // Kept segments are unchanged, so the original length is written back big-endian.
                out?.write(len ushr 8); out?.write(len and 0xFF)
                out?.write(payload)
            }
            // SOS 之后不再解析 marker，把 entropy 数据全部原样透传（含 RSTn）。
            if (marker == 0xDA) {
                // Once SOS is reached, parsing stops and everything after it, including EOI and
                // any trailing bytes, is copied unparsed.
                drain(ins, out)
                break@loop
            }
        }
        return stripped
    }

    /**
     * APP1 is dropped only when it starts with one of the XMP identifiers, and APP13 only with the
     * Photoshop identifier. COM is always dropped, and every other marker is kept.
     */
    private fun shouldDropJpegSegment(marker: Int, payload: ByteArray): Boolean = when (marker) {
        0xE1 -> JPEG_XMP_IDS.any { id -> payload.startsWith(id) } // APP1 XMP
        0xED -> payload.startsWith(JPEG_PHOTOSHOP_ID) // APP13 Photoshop IRB（含 IPTC）
        0xFE -> true // COM 注释段
        else -> false
    }

    // ---- PNG ----

    private fun walkPng(ins: InputStream, out: OutputStream?): Boolean {
        // The signature is passed through after only its first two bytes are checked.
        val sig = readExactly(ins, 8, "png signature")
        if (sig[0] != 0x89.toByte() || sig[1] != 'P'.code.toByte()) fail("png bad signature")
        out?.write(sig)
        var stripped = false
        while (true) {
            val head = ByteArray(8)
            // readUpTo is used instead of readExactly so that a clean end of input (0 bytes) can
            // be told apart from a partial header (1 to 7 bytes).
            val got = readUpTo(ins, head)
            if (got == 0) break // 不规范但容忍：无 IEND 也按结尾处理。
            if (got < 8) fail("png truncated chunk header")
            val len = readU32BE(head, 0)
            // readU32BE returns -1 above Int.MAX_VALUE, so a length such as 0x80000000 fails here
            // instead of becoming a huge skip.
            if (len < 0) fail("png chunk length out of range")
            val type = String(head, 4, 4, Charsets.US_ASCII)
            // The length covers only the data, so a 13-byte chunk needs 17 more bytes after its
            // 8-byte header.
            val total = 4L + len // chunk data + CRC

            if (type in PNG_DROP_CHUNKS) {
                stripped = true
                // The header has already been consumed. Skipping data plus CRC leaves the stream
                // at the next chunk header.
                skipExactly(ins, total, "png chunk body")
            } else if (out != null) {
                out.write(head)
                copyExactly(ins, out, total, "png chunk body")
            } else {
                // Probe mode still has to consume kept chunks to reach the next header.
                skipExactly(ins, total, "png chunk body")
            }
            if (type == "IEND") {
                // Any bytes after IEND are passed through unparsed.
                drain(ins, out)
                break
            }
        }
        return stripped
    }

    // ---- WebP (RIFF) ----

    private fun walkWebp(ins: InputStream, out: OutputStream?): Boolean {
        // The RIFF size at bytes 4..7 is copied as is. It goes stale once chunks are dropped, and
        // patchRiffSize rewrites it.
        val riff = readExactly(ins, 12, "webp header")
        if (String(riff, 0, 4, Charsets.US_ASCII) != "RIFF" ||
            String(riff, 8, 4, Charsets.US_ASCII) != "WEBP"
        ) fail("webp bad RIFF header")
        // 头写占位（size 字段会在 patchRiffSize 重写）。
        out?.write(riff)
        var stripped = false
        while (true) {
            val head = ByteArray(8)
            val got = readUpTo(ins, head)
            if (got == 0) break
            if (got < 8) fail("webp truncated chunk header")
            val type = String(head, 0, 4, Charsets.US_ASCII)
            val size = readU32LE(head, 4)
            if (size < 0) fail("webp chunk size out of range")
            // An odd size is followed by one padding byte not counted in size, so a size of 7
            // means 8 bytes to skip or copy.
            val pad = (size and 1).toLong() // RIFF 块按 2 字节对齐

            if (type in WEBP_DROP_CHUNKS) {
                stripped = true
                // continue skips the copy branch below, so a dropped chunk's header is never
                // written.
                skipExactly(ins, size.toLong() + pad, "webp chunk body")
                continue
            }
            if (type == "VP8X") {
                // 关掉 VP8X 标志字节中的 XMP 位。
                val payload = readExactly(ins, size, "webp vp8x payload")
                if (pad == 1L) skipExactly(ins, 1, "webp chunk pad")
                if (payload.isNotEmpty()) {
                    val flags = payload[0].toInt() and 0xFF
                    val maskedFlags = flags and VP8X_XMP_FLAG.inv()
                    // stripped is set only if the bit was present: flags 0x0C become 0x08 and
                    // count as a change, while 0x08 stays unchanged.
                    if (maskedFlags != flags) stripped = true
                    payload[0] = maskedFlags.toByte()
                }
                out?.write(head)
                out?.write(payload)
                // The pad byte is written as zero rather than copied from input.
                if (pad == 1L) out?.write(0)
                continue
            }
            if (out != null) {
                out.write(head)
                copyExactly(ins, out, size.toLong() + pad, "webp chunk body")
            } else {
                skipExactly(ins, size.toLong() + pad, "webp chunk body")
            }
        }
        return stripped
    }

    /** 处理完后回填 RIFF 的 file size 字段（out[4..8] = 文件总长度 - 8，小端）。 */
    private fun patchRiffSize(file: File) {
        // Opened read-write to overwrite four bytes in place, after scrub has closed its streams.
        RandomAccessFile(file, "rw").use { raf ->
            val totalLen = raf.length() - 8
            // A file shorter than 8 bytes has no size field to rewrite.
            if (totalLen < 0) fail("webp output too short")
            raf.seek(4)
            // The value is written little-endian. A 1000-byte file gives 992, written as E0 03 00
            // 00.
            raf.write(
                byteArrayOf(
                    (totalLen and 0xFF).toByte(),
                    ((totalLen ushr 8) and 0xFF).toByte(),
                    ((totalLen ushr 16) and 0xFF).toByte(),
                    ((totalLen ushr 24) and 0xFF).toByte(),
                ),
            )
        }
    }

    // ---- 通用 IO 助手 ----

    private const val COPY_BUF = 32 * 1024

    /**
     * Every parse failure ends here with the same code, and the reason is prefixed with "scrub: ".
     */
    private fun fail(reason: String): Nothing =
        throw FauImageProcessException(70000007, "scrub: $reason")

    private val JPEG_XMP_IDS: List<ByteArray> = listOf(
        // "http://ns.adobe.com/xap/1.0/\u0000"
        byteArrayOf(
            0x68, 0x74, 0x74, 0x70, 0x3A, 0x2F, 0x2F, 0x6E, 0x73, 0x2E, 0x61, 0x64,
            0x6F, 0x62, 0x65, 0x2E, 0x63, 0x6F, 0x6D, 0x2F, 0x78, 0x61, 0x70, 0x2F,
            0x31, 0x2E, 0x30, 0x2F, 0x00,
        ),
        // "http://ns.adobe.com/xmp/extension/\u0000"（标准 XMP 扩展段）
        byteArrayOf(
            0x68, 0x74, 0x74, 0x70, 0x3A, 0x2F, 0x2F, 0x6E, 0x73, 0x2E, 0x61, 0x64,
            0x6F, 0x62, 0x65, 0x2E, 0x63, 0x6F, 0x6D, 0x2F, 0x78, 0x6D, 0x70, 0x2F,
            0x65, 0x78, 0x74, 0x65, 0x6E, 0x73, 0x69, 0x6F, 0x6E, 0x2F, 0x00,
        ),
    )

    private val JPEG_PHOTOSHOP_ID: ByteArray = byteArrayOf(
        // "Photoshop 3.0\u0000"
        0x50, 0x68, 0x6F, 0x74, 0x6F, 0x73, 0x68, 0x6F, 0x70, 0x20, 0x33, 0x2E,
        0x30, 0x00,
    )

    private val PNG_DROP_CHUNKS = setOf("tEXt", "zTXt", "iTXt")
    /**
     * The chunk id has four characters, including a trailing space, and is compared exactly with
     * the header's type field.
     */
    private val WEBP_DROP_CHUNKS = setOf("XMP ")

    private const val VP8X_XMP_FLAG = 0x04

    private const val JPEG_APP1 = 0xE1
    private const val JPEG_APP13 = 0xED
    private const val JPEG_COM = 0xFE
    private const val JPEG_SOS = 0xDA // Start of Scan。

    /**
     * An array shorter than the prefix never matches, so short payloads are kept.
     */
    private fun ByteArray.startsWith(prefix: ByteArray): Boolean {
        if (size < prefix.size) return false
        for (i in prefix.indices) if (get(i) != prefix[i]) return false
        return true
    }

    /**
     * Only these markers are treated as having no length field. Every other marker is read as a
     * length-prefixed segment.
     */
    private fun isJpegStandaloneMarker(marker: Int): Boolean =
        marker == 0xD8 || marker == 0xD9 || marker == 0x01 || (marker in 0xD0..0xD7) // SOI/EOI/TEM/RSTn

    private fun readU16(ins: InputStream, what: String): Int {
        val b = readExactly(ins, 2, what)
        return ((b[0].toInt() and 0xFF) shl 8) or (b[1].toInt() and 0xFF)
    }

    /**
     * The value is built in a Long so that unsigned values above Int.MAX_VALUE can be detected.
     * They come back as -1, which callers reject.
     */
    private fun readU32BE(buf: ByteArray, offset: Int): Int {
        val v = ((buf[offset].toLong() and 0xFF) shl 24) or
                ((buf[offset + 1].toLong() and 0xFF) shl 16) or
                ((buf[offset + 2].toLong() and 0xFF) shl 8) or
                (buf[offset + 3].toLong() and 0xFF)
        return if (v > Int.MAX_VALUE) -1 else v.toInt()
    }

    /**
     * Same as readU32BE, but little-endian as RIFF uses.
     */
    private fun readU32LE(buf: ByteArray, offset: Int): Int {
        val v = (buf[offset].toLong() and 0xFF) or
                ((buf[offset + 1].toLong() and 0xFF) shl 8) or
                ((buf[offset + 2].toLong() and 0xFF) shl 16) or
                ((buf[offset + 3].toLong() and 0xFF) shl 24)
        return if (v > Int.MAX_VALUE) -1 else v.toInt()
    }

    /**
     * The loop is needed because read may return fewer bytes than asked. End of stream before size
     * bytes fails, and size 0 returns an empty array.
     */
    private fun readExactly(ins: InputStream, size: Int, what: String): ByteArray {
        val buf = ByteArray(size)
        var off = 0
        while (off < size) {
            val read = ins.read(buf, off, size - off)
            if (read < 0) fail("truncated $what")
            off += read
        }
        return buf
    }

    /** 尽量读满；返回实际读到的字节数（不抛错，便于"可选头"探测）。 */
    private fun readUpTo(ins: InputStream, buf: ByteArray): Int {
        // A short count is returned at end of stream instead of failing, and the caller decides
        // what that means.
        var off = 0
        while (off < buf.size) {
            val read = ins.read(buf, off, buf.size - off)
            if (read < 0) break
            off += read
        }
        return off
    }

    private fun skipExactly(ins: InputStream, count: Long, what: String) {
        // A zero count, such as a chunk with no data and no pad, reads nothing.
        if (count == 0L) return
        // 统一用读取消费的方式跳过，不依赖 ins.skip。
        val buf = ByteArray(COPY_BUF)
        var remaining = count
        while (remaining > 0) {
            // The request is capped at the buffer size, so toInt keeps the value.
            val n = ins.read(buf, 0, minOf(remaining, COPY_BUF.toLong()).toInt())
            if (n < 0) fail("truncated $what")
            remaining -= n
        }
    }

    private fun copyExactly(ins: InputStream, out: OutputStream, count: Long, what: String) {
        val buf = ByteArray(COPY_BUF)
        var remaining = count
        while (remaining > 0) {
            val n = ins.read(buf, 0, minOf(remaining, COPY_BUF.toLong()).toInt())
            if (n < 0) fail("truncated $what")
            // Only the n bytes actually read are written, since a read may fill the buffer partly.
            out.write(buf, 0, n)
            remaining -= n
        }
    }

    private fun drain(ins: InputStream, out: OutputStream?) {
        val buf = ByteArray(COPY_BUF)
        while (true) {
            // Reads until -1. With a null output the rest of the stream is only consumed.
            val n = ins.read(buf)
            if (n < 0) break
            out?.write(buf, 0, n)
        }
    }

}
