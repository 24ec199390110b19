package com.galnotra.sdk.webkit.bridge

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import com.galnotra.sdk.webkit.LLWebJSBridge
import com.galnotra.sdk.webkit.media.CodecUtils
import com.galnotra.sdk.webkit.media.WebMediaInfo
import com.galnotra.sdk.webkit.media.WebMediaType
import com.galnotra.sdk.webkit.media.WebMediaUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Media calls of LLWebJSBridge. A page names media by a parkjsbridge:// URI or file:// address (a picked
// item, see CodecUtils) or by an http(s) URL, which is downloaded first.

/** The read permissions a page needs to pick images and videos on this Android version. */
fun getMediaPermissions(): Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
} else {
    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
}

private fun WebMediaInfo.toJson() = JSONObject()
    .put("width", width).put("height", height).put("fileExtension", fileExtension)
    .put("fileName", fileName).put("orientation", orientation)

fun openCameraExt(bridge: LLWebJSBridge) {
    val code = runCatching { bridge.activity.startActivity(Intent(MediaStore.ACTION_IMAGE_CAPTURE)) }
        .fold({ LLWebJSBridge.ERR_NONE }, { LLWebJSBridge.ERR_UNKNOWN })
    bridge.reply("showCamera", code)
}

/** Answers {"granted": boolean}. */
fun requestAlbumAuthorizationExt(bridge: LLWebJSBridge, params: String) {
    bridge.activity.runOnUiThread {
        bridge.uiHandler.ensureFilePermissions(getMediaPermissions()) { granted ->
            bridge.reply("requestAlbumAuthorization", LLWebJSBridge.ERR_NONE, JSONObject().put("granted", granted))
        }
    }
}

/** {"type": "image" | "video"}; answers {"url": parkjsbridge:// URI or file:// address, "type"}, or ERR_SAFETY without the permission. */
fun chooseMediaExt(bridge: LLWebJSBridge, params: String) {
    val type = params.toJsonOrNull()?.optString("type")?.takeIf { it.isNotEmpty() } ?: WebMediaType.Image.type
    val mime = if (type == WebMediaType.Video.type) WebMediaType.Video.mimeType else WebMediaType.Image.mimeType
    bridge.activity.runOnUiThread {
        bridge.uiHandler.ensureFilePermissions(getMediaPermissions()) { granted ->
            if (!granted) {
                bridge.reply("chooseMedia", LLWebJSBridge.ERR_SAFETY)
                return@ensureFilePermissions
            }
            bridge._mediaChooser.chooseUrl(mime) { uri ->
                if (uri == null) {
                    bridge.reply("chooseMedia", LLWebJSBridge.ERR_UNKNOWN)
                } else {
                    CodecUtils.pickedUris += uri.toString()
                    val data = JSONObject().put("url", CodecUtils.encodeContentUri(uri.toString())).put("type", type)
                    bridge.reply("chooseMedia", LLWebJSBridge.ERR_NONE, data)
                }
            }
        }
    }
}

/** Runs block on the local path of params' "url" off the main thread; a missing url or file answers an error, and so does a null or false result. */
private fun withLocalFile(bridge: LLWebJSBridge, funcName: String, params: String, block: (File, JSONObject) -> Any?) {
    val json = params.toJsonOrNull()
    val url = json?.optString("url")
    if (json == null || url.isNullOrBlank()) {
        bridge.reply(funcName, LLWebJSBridge.ERR_PARAMS)
        return
    }
    bridge.coroutineScope.launch {
        val path = CodecUtils.decodeUrl2Path(bridge.activity, url, bridge._mediaDownloader).getOrNull()
        if (path.isNullOrEmpty()) {
            bridge.reply(funcName, LLWebJSBridge.ERR_UNKNOWN)
            return@launch
        }
        val result = withContext(Dispatchers.IO) { runCatching { block(File(path), json) }.getOrNull() }
        when (result) {
            Unit -> {} // the block answers by itself
            null, false -> bridge.reply(funcName, LLWebJSBridge.ERR_UNKNOWN)
            true -> bridge.reply(funcName, LLWebJSBridge.ERR_NONE)
            else -> bridge.reply(funcName, LLWebJSBridge.ERR_NONE, result)
        }
    }
}

/** {"url"}; answers the image's width, height, fileExtension, fileName and orientation. */
fun getImageInfoExt(bridge: LLWebJSBridge, params: String) =
    withLocalFile(bridge, "getImageInfo", params) { file, _ -> WebMediaUtils.getImageInfo(file).toJson() }

/** {"url"}; answers the video's width, height, fileExtension and fileName. */
fun getVideoInfoExt(bridge: LLWebJSBridge, params: String) =
    withLocalFile(bridge, "getVideoInfo", params) { file, _ ->
        WebMediaUtils.queryVideoInfo(bridge.activity, file)?.toJson()
    }

/** {"url", "type": "image" | "video"} */
fun saveMediaToAlbumExt(bridge: LLWebJSBridge, params: String) =
    withLocalFile(bridge, "saveMediaToAlbum", params) { file, json ->
        val type = if (json.optString("type") == WebMediaType.Video.type) WebMediaType.Video else WebMediaType.Image
        WebMediaUtils.insertMedia(bridge.activity, file, type)
    }

/** {"url"}; answers {"url": the uploaded file's URL}. */
fun uploadFileToFAUExt(bridge: LLWebJSBridge, params: String) {
    val handler = bridge.fileHandler
    if (handler == null) {
        bridge.reply("uploadFileToFAU", LLWebJSBridge.ERR_UNKNOWN)
        return
    }
    withLocalFile(bridge, "uploadFileToFAU", params) { file, _ ->
        handler.uploadFile(file.absolutePath) { url, error ->
            if (url != null) {
                bridge.reply("uploadFileToFAU", LLWebJSBridge.ERR_NONE, JSONObject().put("url", url))
            } else {
                bridge.reply("uploadFileToFAU", LLWebJSBridge.ERR_UNKNOWN, JSONObject().put("msg", error ?: ""))
            }
        }
        Unit
    }
}
