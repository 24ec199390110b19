/*
 * Groups string helpers: reversible password-based encryption to hex text, MD5 digests of strings
 * and files, Base64 conversion and reshaping of hex strings. encrypt and decrypt share fixed
 * password, salt and iteration constants through getPBEKey and a PBEParameterSpec, so text
 * encrypted here is recoverable only with those same values. bytesToHexString and
 * hexStringToByteArray translate between cipher bytes and text. encryptTimes chains
 * toFullHexString and hexAddByte to turn a number into a 16-character altered hex string. Caught
 * errors are printed or logged and turned into null or empty results.
 */
package com.galnotra.sdk.common.util

import android.util.Base64
import java.io.File
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.util.Locale
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.PBEParameterSpec

/**
 * 加密工具
 */
object EncryptUtils {

    private const val TAG = "EncryptUtils"

    /**
     * Maps digit values 0 to 15 to uppercase characters for toFullHexString and hexAddByte.
     */
    private val HEX = "0123456789ABCDEF".toCharArray()

    /**
     * 秘钥
     */
    private const val KEY_PASSWORD = "YOUR_KEY_PASSWORD"

    /**
     * 盐
     * 必须是8个字节
     */
    private const val KEY_SALT = "YOURSALT"

    /**
     * 加密解密算法
     */
    private const val ALGORITHM = "PBEWithMD5AndDES"

    /**
     * 加密迭代次数
     */
    private const val ITERATION_COUNT = 50

    /**
     * 加密
     *
     * @param src
     * @return
     */
    fun encrypt(src: String?): String? {
        // Null input gives null output.
        if (null == src) return null
        try {
            val key = getPBEKey(KEY_PASSWORD)
            // The UTF-8 bytes of the salt constant feed PBEParameterSpec together with the
            // iteration count; decrypt must build the identical spec.
            val keySalt: ByteArray = KEY_SALT.toByteArray(Charset.forName("UTF-8"))
            val parameterSpec = PBEParameterSpec(keySalt, ITERATION_COUNT)
            val cipher = Cipher.getInstance(ALGORITHM)
            cipher.init(Cipher.ENCRYPT_MODE, key, parameterSpec)
            val result = cipher.doFinal(src.toByteArray(Charset.forName("UTF-8")))
            // bytesToHexString yields lowercase, so the result is uppercase hex with two
            // characters per cipher byte; decrypt accepts either case because Character.digit
            // does.
            return bytesToHexString(result)?.uppercase(Locale.ROOT)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 解密
     *
     * @param dest
     * @return
     */
    fun decrypt(dest: String?): String? {
        if (null == dest) return null
        try {
            // Key, salt and count must match those used by encrypt, otherwise doFinal fails and
            // the caught exception turns into null.
            val key = getPBEKey(KEY_PASSWORD)
            val keySalt: ByteArray = KEY_SALT.toByteArray(Charset.forName("UTF-8"))
            val parameterSpec = PBEParameterSpec(keySalt, ITERATION_COUNT)
            val cipher = Cipher.getInstance(ALGORITHM)
            cipher.init(Cipher.DECRYPT_MODE, key, parameterSpec)
            // Odd-length input makes hexStringToByteArray read past the end; that
            // StringIndexOutOfBoundsException is caught by the IndexOutOfBoundsException clause.
            val result = cipher.doFinal(hexStringToByteArray(dest))
            return String(result, Charsets.UTF_8)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取加密秘钥
     *
     * @param password
     * @return
     */
    private fun getPBEKey(password: String?): Key? {
        var key: Key? = null
        if (null == password) return null
        try {
            // Derives the key from the password alone; salt and iteration count are supplied later
            // through the parameter spec. On failure null is returned.
            val keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES")
            val keySpec = PBEKeySpec(password.toCharArray())
            key = keyFactory.generateSecret(keySpec)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeySpecException) {
            e.printStackTrace()
        }
        return key
    }

    /**
     * byte[]转String
     *
     * @param src
     * @return
     */
    private fun bytesToHexString(src: ByteArray?): String? {
        val sb = StringBuilder()
        // Null or empty input returns null rather than "".
        if (src == null || src.isEmpty()) {
            return null
        }
        for (b in src) {
            // Masking gives the unsigned value 0 to 255, e.g. byte -1 becomes 255 and "ff", while
            // 5 gives "5" and is padded to "05".
            val v = b.toInt() and 0xFF
            val hv = Integer.toHexString(v)
            if (hv.length < 2) {
                sb.append(0)
            }
            sb.append(hv)
        }
        return sb.toString()
    }

    /**
     * String转byte[]
     *
     * @param src
     * @return
     */
    private fun hexStringToByteArray(src: String?): ByteArray? {
        if (null == src) return null
        val len = src.length
        // Two characters make one byte, e.g. "0A1f" gives bytes 0x0A and 0x1F.
        val data = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            // The first character of each pair is the high nibble, shifted left by four before
            // adding the low one.
            data[i / 2] = ((Character.digit(src[i], 16) shl 4) + Character.digit(src[i + 1], 16)).toByte()
            i += 2
        }
        return data
    }

    @JvmStatic
    fun encryptMD5(text: String?): String? {
        if (text == null) {
            return null
        }
        return try {
            // The 16-byte digest becomes 32 lowercase hex characters.
            val messageDigest = MessageDigest.getInstance("MD5")
            messageDigest.update(text.toByteArray(Charsets.UTF_8))
            bytesToHexString(messageDigest.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    @JvmOverloads
    fun encryptFileMD5(file: File, shouldAbort: (() -> Boolean)? = null): String? {
        if (!file.isFile) {
            return null
        }
        return try {
            val digest = MessageDigest.getInstance("MD5")
            file.inputStream().use { input ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    // Checked before each 64 KiB read; returning here exits encryptFileMD5 with
                    // null, and use still closes the stream.
                    if (shouldAbort?.invoke() == true) return null
                    val length = input.read(buffer)
                    if (length < 0) break
                    digest.update(buffer, 0, length)
                }
            }
            bytesToHexString(digest.digest())
        } catch (e: Exception) {
            // Only the exception class name is logged.
            LLog.re(TAG, "encryptFileMD5 failed: ${e.javaClass.simpleName}")
            null
        }
    }

    /**
     * Always produces 16 uppercase digits, zero-padded, e.g. 255 gives "00000000000000FF" and -1
     * gives "FFFFFFFFFFFFFFFF".
     */
    fun toFullHexString(num: Long): String {
        val chars = CharArray(16)
        var i = 0
        while (i < 16) {
            // Nibble i, counted from the least significant, is written from the right end of the
            // array.
            val digit = (num shr (i * 4) and 0XFL).toInt()
            chars[chars.size - 1 - i] = HEX[digit]
            i++
        }
        return String(chars)
    }

    /**
     * 偶数位加1，超过f变为0，B到F转为小写
     */
    fun hexAddByte(num: String?): String? {
        // Starting from "" means a non-hex character, whose parse throws NumberFormatException,
        // makes the method return "".
        var result: String? = ""
        try {
            if (null == num) {
                return null
            }
            val chars = CharArray(num.length)
            for (i in num.indices) {
                chars[i] = num[i]
                // Only even indices change; odd ones keep their copied character.
                if (i % 2 == 0) {
                    // The digit is incremented with wrap-around, e.g. '9' becomes 10 and 'A', 'F'
                    // becomes 16 and then 0.
                    var hex = java.lang.Long.valueOf(num[i].toString(), 16).toInt() + 1
                    if (hex > 15) {
                        hex = 0
                    }
                    //大写转换为小写 排除A
                    if (hex > 10 && hex < 16) {
                        // 91 - 59 is 32, the ASCII gap between upper and lower case, so values 11
                        // to 15 become 'b' to 'f'; if this condition fails the original character
                        // is kept unchanged.
                        if ((1 * Math.random()).toInt() % 2 == 0) {
                            chars[i] = HEX[hex] + (91 - 59)
                        }
                    } else {
                        // Values 0 to 10 are written as digits or uppercase 'A'.
                        chars[i] = HEX[hex]
                    }
                }
            }
            result = String(chars)
        } catch (e: Exception) {
            LLog.d(TAG, "hexAddByte fail", e)
        }
        return result
    }

    /**
     * 随机大小写
     * @param string
     * @return
     */
    fun stringRandomCase(string: String?): String {
        var result = ""
        try {
            if (null == string) {
                return ""
            }
            val chars = CharArray(string.length)
            // Strings with any non-alphanumeric character, and the empty string, are left as "".
            if (Regex("^[a-z0-9A-Z]+$").matches(string)) {
                for (i in 0 until string.length) {
                    chars[i] = string[i]
                    var num = string[i].toInt()
                    if (Regex("^[a-zA-Z]+$").matches(num.toChar().toString())) {
                        //随机 true false
                        val random = (6 * Math.random()).toInt() % 2 == 0
                        // The product truncates to 0 to 5, and three of those six values are even,
                        // giving an even chance of flipping each letter.
                        if (random) {
                            // The ASCII ranges decide the direction: upper case gains 32 and lower
                            // case loses 32, e.g. 'Q' (81) becomes 'q' (113).
                            if ('A'.code <= num && num < 91) {
                                num = num + 32
                            } else if ('a'.code <= num && num < 97 + 26) {
                                num = num - 32
                            }
                            chars[i] = num.toChar()
                        }
                    }
                }
                if (!string.isEmpty()) {
                    result = String(chars)
                }
            }
        } catch (e: Exception) {
            LLog.d(TAG, "stringRandomCase fail", e)
        }
        return result
    }


    fun encryptTimes(times: Long): String? {
        // e.g. 255 gives "00000000000000FF", and hexAddByte turns it into "101010101010100F" when
        // index 14's 'F' wraps to '0'.
        return hexAddByte(toFullHexString(times))
    }

    fun base64EncodeToString(str: String): String {
        val result: String
        try {
            // Base64.DEFAULT wraps long output into lines and ends it with a newline.
            result = Base64.encodeToString(str.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return ""
        }
        return result
    }

    @JvmStatic
    fun base64DecodeToString(str: String): String {
        return try {
            // DEFAULT decoding accepts the line breaks produced by base64EncodeToString.
            val decode = Base64.decode(str.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
            String(decode, Charsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
    }

}
