/*
 * Sends named metric events to the log reporter. report turns a property map into a JSON string
 * and uploads it. newTrace returns a builder that collects attributes, numbers and arbitrary
 * values, then sends them all through that same report method in one call. Traces start with
 * toErrorLogStore set to true.
 */
package com.galnotra.sdk.base.report

import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.common.util.LLog
import org.json.JSONObject

object MetricsReporter {
    const val TAG = "MetricsReporter"

    fun report(event: String, props: Map<String, Any?>, toErrorLogStore: Boolean) {
        // For example, props of step to "login" and cost to 12L become one JSON object with keys
        // step and cost.
        val customContent = JSONObject(props).toString()
        LLog.d(TAG, "report event: $event, customContent: $customContent, toErrorLogStore: $toErrorLogStore")
        LogReporterFactory.getInstance().uploadLogWithCustomContent(
            event, "", customContent, 0, toErrorLogStore
        )
    }

    fun newTrace(name: String): Trace {
        return TraceImpl(name, this)
    }

    private class TraceImpl(
        val name: String,
        private val reporter: MetricsReporter?
    ) : Trace {
        /**
         * A later put with the same key overwrites the earlier value.
         */
        private val props = mutableMapOf<String, Any?>()

        private var toErrorLogStore: Boolean = true

        override fun putAttribute(key: String, value: String?): Trace {
            // A null attribute is stored as an empty string, while putAny keeps null as it is.
            props[key] = value ?: ""
            return this
        }

        override fun putMetric(key: String, value: Long): Trace {
            props[key] = value
            return this
        }

        override fun putAny(key: String, value: Any?): Trace {
            props[key] = value
            return this
        }

        override fun toErrorLogStore(toErrorLogStore: Boolean): Trace {
            this.toErrorLogStore = toErrorLogStore
            return this
        }

        /**
         * props is never cleared, so calling report again resends all values gathered so far.
         */
        override fun report() {
            reporter?.report(name, props, toErrorLogStore)
        }
    }
}
