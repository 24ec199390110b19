/*
 * Reads an asset file as text, rejoining its lines with single newlines and no trailing one, so a
 * final line break or a \r\n ending is not kept; failing to open the asset throws IOException.
 */
package com.galnotra.sdk.base.config

import android.content.Context
import java.io.IOException

open class AssetsResReader {

	@Throws(IOException::class)
	open fun readContentFromStream(context: Context, filePath: String): String {
		val inputStream = context.assets.open(filePath)
		val result = StringBuilder()
		try {
			inputStream.bufferedReader().use {
				var isFirst = true
				do {
					val line = it.readLine()
					if (line != null) {
						if (!isFirst) result.append('\n')
						result.append(line)
						isFirst = false
					} else break
				} while (true)
			}
		} catch (error: Exception) {
			// a read error keeps the lines read so far
		}
		return result.toString()
	}
}
