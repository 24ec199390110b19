/*
 * Computes MD5 digests as lowercase hex strings, either over a byte array fed to the digest in
 * BUFFER_SIZE slices or over a file whose channel is mapped read-only in BUFFER_SIZE regions, so
 * no single step holds the whole input. Both routes finish in bytesToHexString and return null on
 * empty input or on any caught failure.
 */
package com.galnotra.sdk.base.downloader;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 分片计算 md5，文件通过 FileChannel 按块映射读取，避免一次性读入整个文件导致 OOM。
 * 
 * @hide
 */
class MD5Util {

    /**
     * Chunk length shared by both digest loops; it is a long so that i * BUFFER_SIZE is computed
     * in long arithmetic.
     */
    private static final long BUFFER_SIZE = 8096;

    /**
     * 计算字节数组的md5
     */
    static String getBufferMD5(byte[] srcBuffer) {
        // A null or empty array returns null, not the digest of empty input.
        if (srcBuffer != null && srcBuffer.length > 0) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");

                int i = 0;
                // Slices cover the array without overlap, e.g. length 20000 gives slices at 0
                // (8096 bytes), 8096 (8096) and 16192 (3808), and then 24288 ends the loop.
                while (i * BUFFER_SIZE < srcBuffer.length) {
                    md.update(ByteBuffer.wrap(srcBuffer, (int) (i * BUFFER_SIZE),
                            (int) Math.min(BUFFER_SIZE, srcBuffer.length - i * BUFFER_SIZE)));
                    i++;
                }

                return bytesToHexString(md.digest());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        // Reached for empty input and when MD5 is unavailable.
        return null;
    }

    /**
     * 文件的md5计算
     */
    static String getFileMD5(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File targetFile = new File(filePath);
        // A missing path or a directory yields null; an existing zero-length file skips the loop
        // and returns the digest of empty input.
        if (!targetFile.exists() || targetFile.isDirectory()) {
            return null;
        }

        FileInputStream inputStream = null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(targetFile);
            int i = 0;
            while (i * BUFFER_SIZE < targetFile.length()) {
                // Each iteration maps a new region of at most BUFFER_SIZE bytes starting at i *
                // BUFFER_SIZE; the last region is shorter when the length is not a multiple.
                md.update(inputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, i * BUFFER_SIZE,
                        Math.min(BUFFER_SIZE, targetFile.length() - i * BUFFER_SIZE)));
                i++;
            }

            return bytesToHexString(md.digest());
        } catch (NoSuchAlgorithmException nae) {
            nae.printStackTrace();
        } catch (FileNotFoundException fne) {
            fne.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (OutOfMemoryError oome) {
            // Errors from mapping, including running out of memory, also end in a null result.
            oome.printStackTrace();
        } finally {
            // Closing the stream also closes the channel obtained from it.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 字节转成16进制字符串带0
     */
    private static String bytesToHexString(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            StringBuilder sb = new StringBuilder("");
            String hex;
            for (int i = 0; i < bytes.length; i++) {
                // Masking turns the signed byte into 0..255, e.g. -1 becomes 255 and prints "ff";
                // 10 prints "a" and is padded to "0a", so a 16-byte digest gives 32 characters.
                hex = Integer.toHexString(bytes[i] & 0xFF);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            return sb.toString();
        }
        return null;
    }
}
