/*
 * Lets a web page drive a log upload in two steps joined by a random call id. triggerLogTask
 * records the page's task id and a dated archive name under that id. It then zips the logs and
 * calls the page's getUploadUrl with the id and the zip's metadata. The page answers through
 * setUploadUrl with the same id, which looks up the archive and task, uploads to the given URL and
 * reports the outcome with get_url. The two maps are the only state shared between the calls.
 */
package sh.lilith.lilithpsp.jsbridge

import android.app.Activity
import android.util.Log
import android.webkit.WebView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import org.json.JSONObject

import sh.lilith.lilithpsp.common.Config
import sh.lilith.lilithpsp.common.LilithPSPInternal
import sh.lilith.lilithpsp.common.MD5Helper

class PSPJsBridge(private val activity: Activity, private val mWebView: WebView?) {
    /**
     * Maps each call id to the task_id the page sent, for use in the status report.
     */
    private val logMap: MutableMap<String, String> = HashMap()

    /**
     * Maps each random call id to the archive name that was zipped for it.
     */
    private val archiveMap: MutableMap<String, String> = HashMap()

    fun triggerLogTask(json: JSONObject) {
        Log.d("LilithPSPMainActivity", "triggerLogTask, value = $json")
        try {
            val taskId = json.getString("task_id")
            // A UUID with its hyphens removed, giving 32 hex characters.
            val callId = UUID.randomUUID().toString().replace("-", "")
            logMap[callId] = taskId
            // The archive name is "<yyyyMMdd>-android-<taskId>", the day the zip is made.
            // wrapOfflineLogParams and setUploadUrl look for the zip under that same name.
            val archiveName = "${convertTime()}-android-$taskId"
            archiveMap[callId] = archiveName
            activity.runOnUiThread {
                // If there is no park service or WebView, nothing is zipped and the page never
                // receives getUploadUrl.
                if (Config.getInstance().parkService != null && mWebView != null) {
                    Config.getInstance().parkService.zipLog(archiveName) { isSuccess ->
                        if (isSuccess) {
                            // The call id is quoted as a JS string, while the metadata JSON is
                            // inserted unquoted as an object literal.
                            mWebView.loadUrl(
                                String.format(
                                    "javascript:getUploadUrl('%s', %s)",
                                    callId,
                                    wrapOfflineLogParams(archiveName)
                                )
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("LilithPSPMainActivity", "triggerLogTask exception", e)
        }
    }

    fun setUploadUrl(jsonObject: JSONObject) {
        Log.d("LilithPSPMainActivity", "setUploadUrl, value = $jsonObject")
        try {
            val callId = jsonObject.getString("call_id")
            val taskId = logMap[callId]
            val ret = jsonObject.getInt("ret")
            // Any ret other than 0 is only ignored; no upload or status report happens.
            if (ret == 0) {
                val data = jsonObject.getJSONObject("data")
                val uploadUrl = data.getString("upload_url")
                val getUrl = data.getString("get_url")
                if (Config.getInstance().parkService != null) {
                    // Uses the recorded archive name. Only when the call id is unknown is a name
                    // rebuilt from today's date.
                    Config.getInstance().parkService.uploadLog(uploadUrl, archiveMap[callId] ?: "${convertTime()}-android-$taskId") { isSuccess ->
                        LilithPSPInternal.getInstance()
                            .syncUploadLogStatus(activity, taskId, getUrl, isSuccess)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("LilithPSPMainActivity", "setUploadUrl: exception", e)
        }
    }

    /**
     * Describes the zip at <external files dir>/park/<name>.zip and returns "" when it is missing.
     * An exception mid-way still returns whatever fields were already put.
     */
    private fun wrapOfflineLogParams(fileName: String): String {
        val jsonObject = JSONObject()
        try {
            val logFile =
                File(activity.getExternalFilesDir("")?.absolutePath + "/park/" + "$fileName" + ".zip")
            if (!logFile.exists()) {
                return ""
            }
            jsonObject.put("content_type", "application/zip")
            jsonObject.put("content_md5", MD5Helper.getFileBase64(logFile))
            jsonObject.put("ext", "zip")
            jsonObject.put("upload_expire", 1800)
            jsonObject.put("file_name", "$fileName")
        } catch (e: Exception) {
            Log.e("LilithPSPMainActivity", "wrapOfflineLogParams: ")
        }
        Log.d("LilithPSPMainActivity", "wrapOfflineLogParams: json = $jsonObject")
        return jsonObject.toString()
    }

    private fun convertTime(): String {
        val time = System.currentTimeMillis()
        // Eight-digit year-month-day in the device's default locale and time zone, so names made
        // on different days differ.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return sdf.format(Date(time))
    }
}
