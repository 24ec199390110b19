// Stand-in for com.aliyun.sls.android.producer.LogProducerCallback of the Aliyun SLS Android log
// producer (not served): told the result of each batch that the client tried to send.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
