// Stand-in for com.aliyun.sls.android.producer.LogProducerException of the Aliyun SLS Android log
// producer (not served): thrown when a producer config or client cannot be built.
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
