package sh.lilith.lilithchat.lib.downloader;

import java.io.IOException;
import java.net.URL;

import okhttp3.Request;
import okhttp3.Response;
import sh.lilith.lilithchat.common.http.HttpClientHolder;

/** Loads the parts of a download over HTTP: the file's size (a HEAD request) and a block (a GET of its byte range). */
class BlockLoader {

    /** Code 0 with the block's bytes, else the HTTP status (or 1 for a failed connection) and a message. */
    static final class LoadResult {
        int code;
        String message;
        byte[] data;

        boolean isSuccess() {
            return code == 0;
        }
    }

    /** The file's length, -1 when the server does not say. */
    static long querySize(URL url) {
        Request head = new Request.Builder().url(url).head().build();
        try (Response response = HttpClientHolder.getClient().newCall(head).execute()) {
            String length = response.header("Content-Length");
            return response.isSuccessful() && length != null ? Long.parseLong(length) : -1;
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    /** The bytes from start to end (both included); a server that sends more or fewer fails the block. */
    static LoadResult load(URL url, long start, long end) {
        LoadResult result = new LoadResult();
        Request get = new Request.Builder().url(url).header("Range", "bytes=" + start + "-" + end).build();
        try (Response response = HttpClientHolder.getClient().newCall(get).execute()) {
            byte[] data = response.body() == null ? new byte[0] : response.body().bytes();
            if (response.code() != 206 || data.length != end - start + 1) {
                result.code = response.code() == 206 ? 416 : response.code();
                result.message = "block " + start + "-" + end + ": HTTP " + response.code() + ", " + data.length + " bytes";
                return result;
            }
            result.data = data;
        } catch (IOException e) {
            result.code = 1;
            result.message = e.toString();
        }
        return result;
    }
}
