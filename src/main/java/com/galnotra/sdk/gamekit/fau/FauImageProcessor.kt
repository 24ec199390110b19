package com.galnotra.sdk.gamekit.fau

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorSpace
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.os.Build
import androidx.exifinterface.media.ExifInterface
import com.galnotra.sdk.common.util.LLog
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.util.UUID

/**
 * Prepares an image for upload: sniffs its format, then either uploads the source as-is, strips
 * container metadata into a new file, or decodes and re-encodes it. Any output is a new file in
 * `tmpDir`; the source file is never modified.
 */
internal object FauImageProcessor {

    private const val TAG = "FauKitService"

    /** Default bitmap-byte budget when [FauImageProcessConfig.maxMemoryBytes] is null. */
    private const val DEFAULT_MAX_MEMORY_BYTES: Long = 300L * 1024 * 1024
    /**
     * Also used as the lossy quality for WebP output.
     */
    private const val JPEG_QUALITY = 95
    private const val BYTES_PER_PIXEL: Long = 4L // ARGB_8888
    /** Fixed allowance for decoder working memory on top of the bitmap bytes. */
    private const val DECODE_OVERHEAD_BYTES: Long = 24L * 1024 * 1024

    private val KEEP_FORMATS = setOf("image/jpeg", "image/png", "image/gif", "image/webp")

    /** Privacy-sensitive EXIF tags (location, timestamps, device and owner identifiers). When
     *  stripping, they are set to null (removed, not emptied) before save. */
    private val PRIVACY_TAGS: List<String> =
        listOf(
            "GPSVersionID", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef",
            "GPSAltitude", "GPSAltitudeRef", "GPSTimeStamp", "GPSDateStamp", "GPSProcessingMethod",
            "GPSAreaInformation", "GPSSpeed", "GPSSpeedRef", "GPSTrack", "GPSTrackRef",
            "GPSImgDirection", "GPSImgDirectionRef", "GPSMapDatum", "GPSSatellites", "GPSStatus",
            "GPSMeasureMode", "GPSDOP", "GPSDifferential", "GPSHPositioningError", "GPSDestLatitude",
            "GPSDestLatitudeRef", "GPSDestLongitude", "GPSDestLongitudeRef", "GPSDestBearing",
            "GPSDestBearingRef", "GPSDestDistance", "GPSDestDistanceRef",
            "DateTime", "DateTimeOriginal", "DateTimeDigitized",
            "SubSecTime", "SubSecTimeOriginal", "SubSecTimeDigitized",
            "OffsetTime", "OffsetTimeOriginal", "OffsetTimeDigitized",
            "Make", "Model", "Software", "MakerNote", "ImageUniqueID",
            "CameraOwnerName", "BodySerialNumber", "LensMake", "LensModel", "LensSerialNumber",
            "LensSpecification", "Artist", "Copyright",
            "UserComment", "ImageDescription",
        )

    /**
     * Upper bound on PNG chunks walked after the 8-byte signature while looking for `acTL` before
     * `IDAT`/`IEND`. A file that exceeds it is treated as not animated.
     */
    private const val MAX_PNG_CHUNK_SCAN = 64

    /** WebP `VP8X` chunk (where the animation flag lives) is the first chunk after the 12-byte
     *  RIFF header, so the bit we care about is always within this fixed-offset 21-byte read. */
    private const val WEBP_VP8X_ANIMATION_FLAG = 0x02

    data class Output(val file: File, val contentType: String)

    /**
     * Processing plan for one source image: its sniffed [mime], whether it is uploaded untouched,
     * converted to JPEG or fully decoded, and the EXIF orientation to apply when decoding.
     */
    internal data class Decision(
        val mime: String,
        val animated: Boolean,
        val directUpload: Boolean,
        val convertToJpg: Boolean,
        val needDecode: Boolean,
        val rotationDegrees: Int,
        val flipped: Boolean,
    )

    fun process(srcFile: File, config: FauImageProcessConfig, tmpDir: File, task: FauUploadTask): Output {
        val decision = decide(srcFile, config)
        LLog.reportTraceLog(
            TAG,
            "[FAU] process taskId=${task.taskId} format=${decision.mime} animated=${decision.animated} decode=${decision.needDecode} rotation=${decision.rotationDegrees}",
        )
        return when {
            // The source file itself is returned here; it was never registered as a tmp file of
            // the task.
            decision.directUpload -> Output(srcFile, decision.mime)
            !decision.needDecode -> containerLevelStrip(srcFile, decision, tmpDir, task)
            else -> decodePath(srcFile, config, decision, tmpDir, task)
        }
    }

    fun decide(srcFile: File, config: FauImageProcessConfig): Decision {
        val mime = FauContentSniffer.sniffOrNull(srcFile)
        if (mime == null || !mime.startsWith("image/")) {
            throw FauImageProcessException(70000007, "not a recognizable image: $mime")
        }
        // Only the exact string "jpg" requests conversion.
        val wantsJpg = config.targetFormat == "jpg"
        val animated = isAnimated(srcFile, mime)
        // Animated sources are uploaded as-is unless a JPEG target is requested: decoding only
        // yields the first frame, so re-encoding would drop the animation.
        if (animated && !wantsJpg) {
            // An animated source with a JPEG target falls through and is decoded, keeping only its
            // first frame.
            return Decision(mime, animated = true, directUpload = true, convertToJpg = false, needDecode = false, rotationDegrees = 0, flipped = false)
        }
        // Convert when JPEG is requested or the format is not one that is kept as-is.
        val convertToJpg = wantsJpg || mime !in KEEP_FORMATS
        val (rotation, flipped) = readOrientation(srcFile, mime)
        // When stripping, a rotated or flipped image is decoded so its orientation ends up in the
        // pixels rather than in metadata.
        val needDecode = convertToJpg || (config.stripMetadata && (rotation != 0 || flipped))
        return if (!needDecode) {
            if (config.stripMetadata) {
                // convertToJpg is always false here, because needDecode is false.
                Decision(mime, animated, directUpload = false, convertToJpg, needDecode = false, rotationDegrees = rotation, flipped = flipped)
            } else {
                // Nothing is stripped or converted, so orientation is irrelevant and zeroed.
                Decision(mime, animated, directUpload = true, convertToJpg = false, needDecode = false, rotationDegrees = 0, flipped = false)
            }
        } else {
            Decision(mime, animated, directUpload = false, convertToJpg, needDecode = true, rotationDegrees = rotation, flipped = flipped)
        }
    }

    /**
     * Estimated peak memory of a decode: bitmap bytes times [bufferCount] plus
     * [DECODE_OVERHEAD_BYTES]. [bufferCount] is 1 (decode only) or 2 (decode plus a
     * rotation/flip copy existing at the same time), as used by [decodePath].
     */
    fun estimatePeakBytes(width: Long, height: Long, bufferCount: Long): Long {
        // Non-positive sizes return only the overhead; decodePath has already rejected them before
        // calling.
        if (width <= 0 || height <= 0 || bufferCount <= 0) return DECODE_OVERHEAD_BYTES
        val product = saturatingMul(saturatingMul(saturatingMul(width, height), BYTES_PER_PIXEL), bufferCount)
        // Saturating add as well. Example: 4000x3000 with two buffers is 4000*3000*4*2 =
        // 96,000,000 plus 25,165,824 overhead = 121,165,824, under the 314,572,800 default.
        return if (product > Long.MAX_VALUE - DECODE_OVERHEAD_BYTES) Long.MAX_VALUE else product + DECODE_OVERHEAD_BYTES
    }

    /** Saturating multiply for small positive longs — any overflow simply pins at [Long.MAX_VALUE]
     *  so the caller's `> limit` still rejects it, rather than wrapping to a small/negative number. */
    private fun saturatingMul(a: Long, b: Long): Long {
        if (a == 0L) return 0L
        // Precondition: a > 0 and b >= 0, which estimatePeakBytes guarantees by rejecting
        // non-positive inputs first.
        if (b > Long.MAX_VALUE / a) return Long.MAX_VALUE
        return a * b
    }

    /** Configured memory limit, or [DEFAULT_MAX_MEMORY_BYTES] when unset. */
    fun effectiveMemoryLimit(configLimit: Long?): Long = configLimit ?: DEFAULT_MAX_MEMORY_BYTES

    private fun decodePath(srcFile: File, config: FauImageProcessConfig, decision: Decision, tmpDir: File, task: FauUploadTask): Output {
        // 1. bounds only - no full decode yet
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(srcFile.absolutePath, bounds)
        // A failed bounds decode leaves outWidth/outHeight at -1, which this check catches.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw FauImageProcessException(70000007, decodeFailureMessage("decode bounds failed", decision))
        }
        // When orientation is applied, the decoded bitmap and its rotated copy are both alive
        // until src is recycled, so the budget counts two buffers.
        val writeCount = if (decision.rotationDegrees == 0 && !decision.flipped) 1L else 2L
        val estimatedPeak = estimatePeakBytes(bounds.outWidth.toLong(), bounds.outHeight.toLong(), writeCount)
        val limit = effectiveMemoryLimit(config.maxMemoryBytes)
        LLog.reportTraceLog(TAG, "[FAU] process taskId=${task.taskId} estimatedPeak=$estimatedPeak limit=$limit")
        // The budget is checked before taking decodeLock, so an oversized image fails at once
        // instead of waiting behind other tasks.
        if (estimatedPeak > limit) {
            throw FauImageProcessException(
                70000009,
                "estimatedPeak=$estimatedPeak > limit=$limit (config=${config.maxMemoryBytes ?: "default"}, bufferCount=$writeCount)",
            )
        }
        // 2. the full decode, serialized across tasks; the bounds read above stays outside the lock.
        synchronized(decodeLock) {
            // Checked after acquiring the lock, so a task cancelled while waiting exits before
            // spending memory on a decode.
            checkCancelled(task)
            var src: Bitmap? = null
            var out: Bitmap? = null
            try {
                // Decoded mutable so a JPEG flatten can draw onto it in place.
                val opts = BitmapFactory.Options().apply { inMutable = true }
                // decodeFile may return null on allocation failure or an unsupported codec; an
                // OutOfMemoryError is caught as well.
                src =
                    try {
                        BitmapFactory.decodeFile(srcFile.absolutePath, opts)
                    } catch (e: OutOfMemoryError) {
                        throw FauImageProcessException(70000007, "decode OOM: ${decodeContext(decision.mime)}")
                    }
                if (src == null) {
                    throw FauImageProcessException(
                        70000007,
                        decodeFailureMessage("decode returned null (allocation failed or codec unsupported)", decision),
                    )
                }
                // 3. orientation (only when needed) via matrix.
                out =
                    try {
                        applyOrientation(src, decision.rotationDegrees, decision.flipped)
                    } catch (e: OutOfMemoryError) {
                        throw FauImageProcessException(70000007, "orientation OOM")
                    }
                // applyOrientation returns the same bitmap when nothing changes; recycling it then
                // would destroy the bitmap about to be encoded.
                if (out !== src) src.recycle() // recycle the intermediate early so peak stays bounded
                checkCancelled(task)
                // 4. encode into a fresh tmp file; the source file is never modified.
                val targetMime = if (decision.convertToJpg) "image/jpeg" else decision.mime
                val outFile = newTmpFile(tmpDir, task)
                encode(out, targetMime, outFile, task)
                // Best-effort: a failed EXIF copy only loses metadata, it never fails the upload.
                if (!config.stripMetadata && decision.convertToJpg) {
                    // The keep list has no Orientation tag, so the already-rotated pixels are not
                    // rotated a second time by viewers.
                    runCatching { copyExifBestEffort(srcFile, outFile) }
                }
                return Output(outFile, targetMime)
            } finally {
                // Release both bitmaps on every path.
                if (out !== src) out?.recycle()
                src?.recycle()
            }
        }
    }

    /**
     * 5. encode by target type: PNG and WebP keep their alpha; anything else is written as JPEG
     * after being flattened onto white.
     */
    private fun encode(
        bitmap: Bitmap,
        mime: String,
        outFile: File,
        task: FauUploadTask,
    ) {
        val format: Bitmap.CompressFormat
        val toEncode: Bitmap
        when {
            mime == "image/png" -> {
                format = Bitmap.CompressFormat.PNG
                toEncode = bitmap
            }
            mime == "image/webp" -> {
                format = Bitmap.CompressFormat.WEBP
                toEncode = bitmap
            }
            else -> {
                // JPEG has no alpha channel: flatten onto white first.
                format = Bitmap.CompressFormat.JPEG
                toEncode = flattenToWhite(bitmap)
            }
        }
        try {
            checkCancelled(task)
            outFile.outputStream().use { out ->
                // An OOM during compress is reported as a processing failure.
                val ok =
                    try {
                        // Android ignores the quality argument for PNG; for WebP it sets lossy
                        // quality.
                        toEncode.compress(format, JPEG_QUALITY, out)
                    } catch (e: OutOfMemoryError) {
                        throw FauImageProcessException(70000007, "encode OOM")
                    }
                if (!ok) throw FauImageProcessException(70000007, "encode failed: $mime")
            }
        } finally {
            // flattenToWhite may return its input unchanged; only a new copy belongs to this
            // method, and the caller keeps ownership of bitmap.
            if (toEncode !== bitmap) toEncode.recycle()
        }
    }

    /**
     * JPEG-only alpha → opaque. A bitmap without alpha is returned untouched. A mutable bitmap gets
     * white drawn beneath its pixels in place and is returned; an immutable one is drawn onto a new
     * white canvas bitmap, which is returned instead.
     */
    private fun flattenToWhite(bitmap: Bitmap): Bitmap {
        if (!bitmap.hasAlpha()) {
            return bitmap
        }
        if (bitmap.isMutable) {
            // DST_OVER paints white only beneath the existing pixels, so fully opaque areas keep
            // their colors.
            Canvas(bitmap).drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER)
            return bitmap
        }
        val flat =
            try {
                createFlatCanvasBitmap(bitmap)
            } catch (e: OutOfMemoryError) {
                throw FauImageProcessException(70000007, "flatten OOM")
            }
        Canvas(flat).apply {
            drawColor(Color.WHITE)
            drawBitmap(bitmap, 0f, 0f, null)
        }
        return flat
    }

    /**
     * A blank ARGB_8888 bitmap the size of [src]. On API 26+ it keeps [src]'s color space
     * (sRGB when [src] has none).
     */
    internal fun createFlatCanvasBitmap(src: Bitmap): Bitmap =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Keeping src's color space means drawing onto it does not convert the colors.
            Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888, true, src.colorSpace ?: ColorSpace.get(ColorSpace.Named.SRGB))
        } else {
            Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        }

    private fun applyOrientation(
        bitmap: Bitmap,
        rotationDegrees: Int,
        flipped: Boolean,
    ): Bitmap {
        if (rotationDegrees == 0 && !flipped) return bitmap
        val matrix =
            Matrix().apply {
                // Flip is applied before rotation; for 90 and 270 degrees the reverse order gives
                // the opposite mirror image.
                if (flipped) postScale(-1f, 1f)
                if (rotationDegrees != 0) postRotate(rotationDegrees.toFloat())
            }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Metadata strip without decoding. The source is uploaded directly when the scrubber does not
     * support its format, or when it has neither privacy EXIF nor scrubbable segments. Otherwise
     * the scrubbed copy is written to a new tmp file and, if privacy EXIF was present, those tags
     * are removed from it as well.
     */
    private fun containerLevelStrip(
        srcFile: File,
        decision: Decision,
        tmpDir: File,
        task: FauUploadTask,
    ): Output {
        // Formats the scrubber cannot handle are uploaded unchanged even when stripMetadata is
        // set.
        if (!FauMetadataScrubber.supports(decision.mime)) {
            return Output(srcFile, decision.mime)
        }
        val hasPrivacyExif =
            try {
                val exif = ExifInterface(srcFile.absolutePath)
                // One privacy tag being present is enough to force a rewrite.
                PRIVACY_TAGS.any { exif.getAttribute(it) != null }
            } catch (e: Exception) {
                // An unreadable EXIF block fails the task rather than risk uploading its contents.
                throw FauImageProcessException(
                    70000007,
                    "exif read failed: ${e.message}",
                )
            }
        val hasScrubbableSegments = FauMetadataScrubber.hasScrubbableSegments(srcFile, decision.mime)
        if (!hasPrivacyExif && !hasScrubbableSegments) {
            return Output(srcFile, decision.mime)
        }
        val out = newTmpFile(tmpDir, task)
        // Scrub into the new file first, then remove the tags from that copy, so the source is
        // never edited.
        FauMetadataScrubber.scrub(srcFile, out, decision.mime)
        if (hasPrivacyExif) {
            try {
                val exif = ExifInterface(out.absolutePath)
                PRIVACY_TAGS.forEach { tag ->
                    exif.setAttribute(tag, null)
                }
                exif.saveAttributes()
            } catch (e: Exception) {
                throw FauImageProcessException(70000007, "exif field strip failed: ${e.message}")
            }
        }
        return Output(out, decision.mime)
    }

    /**
     * Copies the [PRIVACY_TAGS] and a few camera tags from [srcFile] onto [outFile] after a JPEG
     * conversion that keeps metadata. Saves only when at least one tag was copied.
     */
    private fun copyExifBestEffort(srcFile: File, outFile: File) {
        val exifSrc = ExifInterface(srcFile.absolutePath)
        val exifOut = ExifInterface(outFile.absolutePath)
        val keep =
            PRIVACY_TAGS + listOf(
                "FNumber", "ExposureTime", "ISOSpeed", "FocalLength", "WhiteBalance", "Flash",
                "ImageDescription", "UserComment",
            )
        var copied = false
        keep.forEach { tag ->
            exifSrc.getAttribute(tag)?.let {
                exifOut.setAttribute(tag, it)
                copied = true
            }
        }
        if (copied) {
            exifOut.saveAttributes()
        }
    }

    private fun readOrientation(
        srcFile: File,
        mime: String,
    ): Pair<Int, Boolean> {
        // GIF and BMP carry no EXIF orientation; unreadable EXIF also means no rotation.
        if (mime == "image/gif" || mime == "image/bmp") return Pair(0, false)
        return runCatching {
            val exif = ExifInterface(srcFile.absolutePath)
            // Any EXIF read error is swallowed and treated as no rotation and no flip.
            Pair(exif.rotationDegrees, exif.isFlipped)
        }.getOrElse { Pair(0, false) }
    }

    private fun isAnimated(
        srcFile: File,
        mime: String,
    ): Boolean =
        when (mime) {
            "image/gif" -> true // every GIF is treated as animated without inspecting its frames
            "image/webp" -> webpAnimationFlag(srcFile)
            "image/png" -> pngHasActlBeforeIdat(srcFile)
            else -> false
        }

    private fun pngHasActlBeforeIdat(srcFile: File): Boolean =
        runCatching {
            BufferedInputStream(srcFile.inputStream(), 8 * 1024).use { input ->
                if (!input.skipFully(8)) return@use false // skip the PNG signature itself
                val header = ByteArray(8)
                // At most 64 chunks are read, which keeps the scan short on files with many
                // ancillary chunks.
                repeat(MAX_PNG_CHUNK_SCAN) {
                    if (!input.readFully(header)) return@use false
                    // Chunk length is a big-endian 32-bit value in the first four header bytes;
                    // the next four are the ASCII chunk type.
                    val length =
                        ((header[0].toInt() and 0xFF) shl 24) or
                            ((header[1].toInt() and 0xFF) shl 16) or
                            ((header[2].toInt() and 0xFF) shl 8) or
                            (header[3].toInt() and 0xFF)
                    val type = String(header, 4, 4, Charsets.US_ASCII)
                    when (type) {
                        "acTL" -> return@use true
                        "IDAT", "IEND" -> return@use false
                        else -> {
                            // Skips the chunk data plus its 4-byte CRC; for IHDR (length 13) that
                            // is 17 bytes. A negative length means the high bit was set, so the
                            // length is unusable and the file counts as not animated.
                            if (length < 0 || !input.skipFully(length.toLong() + 4)) return@use false
                        }
                    }
                }
                false // hard bound reached without seeing acTL/IDAT/IEND - treat as not animated
            }
        }.getOrDefault(false)

    private fun webpAnimationFlag(srcFile: File): Boolean =
        runCatching {
            val header = ByteArray(21) // "RIFF", size, "WEBP", chunk type, chunk size, flags byte
            srcFile.inputStream().use { input ->
                if (!input.readFully(header)) return@use false
                val type = String(header, 12, 4, Charsets.US_ASCII)
                // Bytes 12..15 hold the first chunk's type and byte 20 is the first VP8X flags
                // byte. Files whose first chunk is plain "VP8 " or "VP8L" are never animated here.
                type == "VP8X" && (header[20].toInt() and WEBP_VP8X_ANIMATION_FLAG) != 0
            }
        }.getOrDefault(false)

    private fun InputStream.readFully(dst: ByteArray): Boolean {
        var off = 0
        while (off < dst.size) {
            val n = read(dst, off, dst.size - off)
            // read() may fill fewer bytes than asked, so it loops; hitting end of stream before
            // dst is full returns false.
            if (n < 0) return false
            off += n
        }
        return true
    }

    private fun InputStream.skipFully(count: Long): Boolean {
        var remaining = count
        while (remaining > 0) {
            val skipped = skip(remaining)
            if (skipped <= 0) { // skip() may make no progress without being at EOF - read one byte to tell
                if (read() < 0) return false
                remaining--
            } else {
                remaining -= skipped
            }
        }
        return true
    }

    private fun newTmpFile(
        tmpDir: File,
        task: FauUploadTask,
    ): File {
        // Re-checking exists() after a failed mkdirs() lets a directory created by another task in
        // the meantime count as success.
        if (!(tmpDir.exists() || tmpDir.mkdirs()) && !tmpDir.exists()) {
            throw FauImageProcessException(70000007, "tmp dir create failed")
        }
        // The UUID keeps names unique even when one task asks for several files. Registering the
        // file with the task ties its cleanup to the task; the source file is never registered.
        val file = File(tmpDir, "img_${task.taskId}_${UUID.randomUUID()}")
        task.addTmpFile(file)
        return file
    }

    /**
     * Builds a decode failure message with the mime and API level, noting the minimum API when the
     * device is below the one [requiredDecodeApi] knows for this mime.
     */
    internal fun decodeFailureMessage(
        reason: String,
        decision: Decision,
    ): String {
        val requiredApi = requiredDecodeApi(decision.mime)
        // Example: a HEIC decode failing on API 27 gets " (likely unsupported: requires API 28)".
        val suffix = if (requiredApi != null && Build.VERSION.SDK_INT < requiredApi) " (likely unsupported: requires API $requiredApi)" else ""
        return "$reason: ${decodeContext(decision.mime)}$suffix"
    }

    internal fun decodeContext(mime: String): String = "mime=$mime api=${Build.VERSION.SDK_INT}"

    /** Minimum API level whose platform decoder handles [mime], or null when none is known. */
    internal fun requiredDecodeApi(mime: String): Int? =
        when (mime) {
            "image/heic", "image/heif" -> Build.VERSION_CODES.P
            "image/avif" -> Build.VERSION_CODES.S
            else -> null
        }

    /** Throws a cancellation error once the task has been asked to stop. */
    private fun checkCancelled(task: FauUploadTask) {
        if (task.cancelRequested) {
            throw FauImageProcessException(70000008, "cancelled")
        }
    }

    /** Serializes the full decode/encode section across tasks. */
    internal val decodeLock = Any()
}
