package com.galnotra.sdk.base.model

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.SPUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * AB-test assignment snapshot persisted in SharedPreferences.
 *
 * Read on every access; falls back to the empty snapshot while the SDK context is not initialized.
 */
object AbtestSnapshot {

    /**
     * One AB-test assignment. The default-constructed instance is the "empty snapshot".
     */
    data class Snapshot(
        val decisionId: String? = null,
        val experimentIds: List<String?> = emptyList(),
        val variantIds: List<String?> = emptyList(),
        val uiABTest: UIABTest = UIABTest.PLAN_A
    )

    private const val TAG = "AbtestSnapshot"

    /** Snapshot key. */
    private const val KEY_ASSIGNMENT = "abtest_assignment"

    // JSON field names.
    private const val JSON_DECISION_ID = "decision_id"
    private const val JSON_EXPERIMENT_IDS = "experiment_ids"
    private const val JSON_VARIANT_IDS = "variant_ids"
    private const val JSON_UI_ABTEST = "ui_abtest"

    /**
     * Every access parses SharedPreferences again, so read this once and keep the Snapshot for a
     * consistent view.
     */
    val current: Snapshot
        get() = read()

    val uiABTest: UIABTest
        get() = current.uiABTest

    /** True when the stored variant is PLAN_B and the SDK runs as foreign. */
    fun isPlanBForeign(): Boolean =
        uiABTest == UIABTest.PLAN_B && SDKConfig.isForeign

    /** Persist the full assignment. No-op when the SDK context isn't ready. */
    @JvmStatic
    fun update(
        decisionId: String?,
        experimentIds: List<String?>,
        variantIds: List<String?>,
        uiABTest: UIABTest?
    ) {
        // Assignments made before SDKConfig.context is set are lost, not queued.
        if (SDKConfig.context == null) {
            LLog.w(TAG, "update: context is null, assignment dropped")
            return
        }
        // Every field except uiABTest replaces the stored value. For example, update(id, [], [],
        // null) over a stored PLAN_B keeps PLAN_B but clears the experiment ids.
        val next = Snapshot(
            decisionId = decisionId,
            experimentIds = experimentIds,
            variantIds = variantIds,
            // a null uiABTest keeps the currently stored value
            uiABTest = uiABTest ?: current.uiABTest
        )
        // The whole assignment is one JSON string, so each update overwrites it completely.
        com.galnotra.sdk.common.util.SPUtil.put(KEY_ASSIGNMENT, next.toJson().toString())
    }

    /**
     * Read the stored assignment. Falls back to the empty snapshot while [SDKConfig.context] is not
     * initialized, when nothing is stored, or when the stored JSON is invalid.
     */
    private fun read(): Snapshot {
        if (SDKConfig.context == null) return Snapshot()
        val raw = com.galnotra.sdk.common.util.SPUtil.getString(KEY_ASSIGNMENT, null) ?: return Snapshot()
        return try {
            JSONObject(raw).toSnapshot()
        } catch (e: Exception) {
            LLog.w(TAG, "read: bad assignment json, fallback to empty. $e")
            Snapshot()
        }
    }

    // --- JSON (de)serialization ---

    private fun Snapshot.toJson(): JSONObject = JSONObject().apply {
        // JSONObject.put with null removes the key, so JSONObject.NULL is written to keep the
        // field present.
        put(JSON_DECISION_ID, decisionId ?: JSONObject.NULL)
        put(JSON_EXPERIMENT_IDS, experimentIds.toJsonArray())
        put(JSON_VARIANT_IDS, variantIds.toJsonArray())
        put(JSON_UI_ABTEST, uiABTest.name)
    }

    private fun JSONObject.toSnapshot(): Snapshot {
        // A missing or unknown name, such as a renamed constant, reads back as PLAN_A.
        val name = optString(JSON_UI_ABTEST)
        val uiABTest = UIABTest.entries.firstOrNull { it.name == name } ?: UIABTest.PLAN_A
        return Snapshot(
            // explicit JSON null -> null
            decisionId = if (isNull(JSON_DECISION_ID)) null else optString(JSON_DECISION_ID),
            experimentIds = optJSONArray(JSON_EXPERIMENT_IDS).toStringList(),
            variantIds = optJSONArray(JSON_VARIANT_IDS).toStringList(),
            uiABTest = uiABTest
        )
    }

    private fun List<String?>.toJsonArray(): JSONArray =
        JSONArray().also { array -> forEach { array.put(it ?: JSONObject.NULL) } }

    private fun JSONArray?.toStringList(): List<String?> {
        if (this == null) return emptyList()
        // Null entries come back as null, and entries that are not strings come back in their
        // string form.
        return List(length()) { index -> if (isNull(index)) null else optString(index) }
    }
}
