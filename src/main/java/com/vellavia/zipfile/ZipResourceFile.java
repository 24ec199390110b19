package com.vellavia.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the game's files out of an expansion (OBB) zip. Entries stored without compression can be
 * handed out as a file descriptor into the zip itself.
 */
public class ZipResourceFile {
    private static final int LOCAL_HEADER_SIGNATURE = 0x04034b50;
    private static final int LOCAL_HEADER_SIZE = 30;

    private final File mFile;
    private final ZipFile mZip;
    /** The offset of each stored entry's data in the file. */
    private final Map<String, Long> mStoredOffsets = new HashMap<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        mFile = new File(zipFileName);
        mZip = new ZipFile(mFile);
        indexLocalHeaders();
    }

    /**
     * Null when the zip has no such entry.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = mZip.getEntry(assetPath);
        return entry == null ? null : mZip.getInputStream(entry);
    }

    /**
     * Null when the entry is missing or compressed: only stored entries have their bytes as they are
     * in the zip.
     */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException {
        ZipEntry entry = mZip.getEntry(assetPath);
        Long offset = mStoredOffsets.get(assetPath);
        if (entry == null || offset == null || entry.getMethod() != ZipEntry.STORED) {
            return null;
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
        return new AssetFileDescriptor(pfd, offset, entry.getSize());
    }

    /**
     * Walks the local file headers from the start of the zip and notes where each stored entry's
     * data begins.
     */
    private void indexLocalHeaders() throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(mFile, "r")) {
            long pos = 0;
            byte[] header = new byte[LOCAL_HEADER_SIZE];
            while (pos + LOCAL_HEADER_SIZE <= raf.length()) {
                raf.seek(pos);
                raf.readFully(header);
                if (le32(header, 0) != LOCAL_HEADER_SIGNATURE) {
                    break;
                }
                int method = le16(header, 8);
                long compressedSize = le32(header, 18) & 0xffffffffL;
                int nameLength = le16(header, 26);
                int extraLength = le16(header, 28);
                byte[] name = new byte[nameLength];
                raf.readFully(name);
                long dataOffset = pos + LOCAL_HEADER_SIZE + nameLength + extraLength;
                String entryName = new String(name, "UTF-8");
                if (method == ZipEntry.STORED) {
                    mStoredOffsets.put(entryName, dataOffset);
                }
                ZipEntry entry = mZip.getEntry(entryName);
                long size = entry != null ? entry.getCompressedSize() : compressedSize;
                if (size < 0) {
                    break;
                }
                pos = dataOffset + size;
                // a data descriptor may follow the data when bit 3 of the flags is set
                if ((le16(header, 6) & 0x08) != 0) {
                    raf.seek(pos);
                    pos += raf.readInt() == Integer.reverseBytes(0x08074b50) ? 16 : 12;
                }
            }
        }
    }

    private static int le16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    private static int le32(byte[] b, int off) {
        return le16(b, off) | le16(b, off + 2) << 16;
    }
}
