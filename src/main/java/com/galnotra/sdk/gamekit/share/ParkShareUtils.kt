package com.galnotra.sdk.gamekit.share

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.galnotra.sdk.common.util.FileUtils

object ParkShareUtils {
    private const val ANDROID_FILE_PROTOCOL = "content://"

    /**
     * 把uri转为文件
     * @return 转换后的绝对路径，失败时返回null
     */
    fun uriToFile(context: Context?, path: String): String? {
        if (context != null && !TextUtils.isEmpty(path)) {
            if (path.startsWith(ANDROID_FILE_PROTOCOL)) {
                val uri = Uri.parse(path)
                return if (uri != null) {
                    val file = FileUtils.uriToFile(context, uri)
                    // Null when FileUtils cannot turn the URI into a file.
                    file?.absolutePath
                } else {
                    path
                }
            }
            return path
        }
        return null
    }

    /**
     * 把路径list里的URI转换为File路径
     *
     * @return context或list为null时返回null
     */
    fun uriToFileForList(context: Context?, list: ArrayList<String>?): ArrayList<String?>? {
        if (context != null && list != null) {
            val result = ArrayList<String?>(list.size)
            // Keeps the input's size and order; an entry becomes null where its content URI cannot
            // be resolved, so callers must check each element.
            for (path in list) {
                result.add(
                    if (path.startsWith(ANDROID_FILE_PROTOCOL)) uriToFile(
                        context,
                        path
                    ) else path
                )
            }
            return ArrayList(result)
        }
        return null
    }
}
