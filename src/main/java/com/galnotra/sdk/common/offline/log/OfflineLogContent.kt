/*
 * Builds one JSON object string per log event with Gson's JsonWriter: event_name always, result
 * only when non-blank, and an extra object only when some extra value is non-null. Extra values
 * are written recursively: strings, booleans and numbers directly, maps as objects, iterables and
 * arrays as JSON arrays, and anything else as its toString text. Nesting depth is capped, and a
 * toString that throws is replaced by a marker string.
 */
package com.galnotra.sdk.common.offline.log

import com.google.gson.stream.JsonWriter
import java.io.StringWriter
import java.lang.reflect.Array

/**
 * Content 为结构化 JSON，必须使用 JsonWriter 构建并由其负责字符串转义。
 */
internal object OfflineLogContent {

    private const val TO_STRING_ERROR_MARKER = "[ToStringError]"

    /**
     * Containers reached at depth 3 or more become the marker, so
     * listOf(listOf(listOf(listOf(1)))) as an extra value is written as
     * [[["[MaxDepthExceeded]"]]].
     */
    private const val MAX_EXTRA_DEPTH = 3

    private const val MAX_DEPTH_MARKER = "[MaxDepthExceeded]"

    fun event(
        eventName: String,
        result: String? = null,
        extra: Map<String, Any?>? = null,
    ): String = StringWriter().let { sw ->

        JsonWriter(sw).use { writer ->
            writer.beginObject()
            writer.name("event_name")
                .value(eventName)
            // A null, empty or whitespace-only result omits the key entirely rather than writing
            // an empty string.
            result.takeIf { !it.isNullOrBlank() }?.let { safeResult ->
                writer.name("result")
                    .value(safeResult)
            }
            writeExtra(writer, extra)
            writer.endObject()
        }
        sw.toString()
    }

    private fun writeExtra(writer: JsonWriter, extra: Map<String, Any?>?) {
        if (extra.isNullOrEmpty()) return
        // The extra object is opened lazily on the first non-null value, so a map holding only
        // nulls writes no extra key at all.
        var extraOpened = false
        extra.forEach { (k, v) ->
            if (v == null) return@forEach
            if (!extraOpened) {
                writer.name("extra").beginObject()
                extraOpened = true
            }
            writer.name(k)
            writeExtraValue(writer, v)
        }
        if (extraOpened) {
            writer.endObject()
        }
    }

    private fun writeExtraValue(writer: JsonWriter, value: Any) {
        writeJsonValue(writer, value, 0)
    }

    private fun writeJsonValue(writer: JsonWriter, value: Any?, depth: Int) {
        when (value) {
            null -> writer.nullValue()
            is String -> writer.value(value)
            is CharSequence -> writer.value(value.safeToString())
            is Char -> writer.value(value.safeToString())
            is Boolean -> writer.value(value)
            is Number -> writeNumber(writer, value)
            is Map<*, *> -> writeContainer(writer, depth) {
                writeMapBody(writer, value, depth)
            }
            is Iterable<*> -> writeContainer(writer, depth) {
                writeIterableBody(writer, value, depth)
            }

            else -> {
                // Covers both object and primitive arrays, such as IntArray, which are not
                // Iterable.
                if (value.javaClass.isArray) {
                    writeContainer(writer, depth) {
                        writeArrayBody(writer, value, depth)
                    }
                } else {
                    writer.value(value.safeToString())
                }
            }
        }
    }

    /** 容器深度门控：超限写 marker 占位；否则执行方写其 begin/end 及子节点。 */
    private inline fun writeContainer(writer: JsonWriter, depth: Int, body: () -> Unit) {
        if (depth >= MAX_EXTRA_DEPTH) {
            writer.value(MAX_DEPTH_MARKER)
        } else {
            body()
        }
    }

    private fun writeMapBody(writer: JsonWriter, map: Map<*, *>, depth: Int) {
        writer.beginObject()
        map.forEach { (k, v) ->
            val key = k ?: return@forEach
            writer.name(key.safeToString())
            writeJsonValue(writer, v, depth + 1)
        }
        writer.endObject()
    }

    private fun writeIterableBody(writer: JsonWriter, iterable: Iterable<*>, depth: Int) {
        writer.beginArray()
        iterable.forEach { item -> writeJsonValue(writer, item, depth + 1) }
        writer.endArray()
    }

    private fun writeArrayBody(writer: JsonWriter, array: Any, depth: Int) {
        writer.beginArray()
        val length = Array.getLength(array)
        for (i in 0 until length) {
            writeJsonValue(writer, Array.get(array, i), depth + 1)
        }
        writer.endArray()
    }

    private fun writeNumber(writer: JsonWriter, number: Number) {
        when (number) {
            is Double -> if (number.isFinite()) writer.value(number) else writer.value(number.safeToString())
            is Float -> if (number.isFinite()) writer.value(number as Number) else writer.value(number.safeToString())
            else -> writer.value(number)
        }
    }

    /**
     * Catches any exception from toString and substitutes [ToStringError], so one bad value does
     * not abort the whole event.
     */
    private fun Any?.safeToString(): String =
        runCatching { toString() }.getOrDefault(TO_STRING_ERROR_MARKER)
}
