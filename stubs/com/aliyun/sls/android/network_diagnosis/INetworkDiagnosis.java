// Stand-in for com.aliyun.sls.android.network_diagnosis.INetworkDiagnosis of the Aliyun SLS
// network-diagnosis SDK (not served): result types, requests and callbacks of NetworkDiagnosis.
package com.aliyun.sls.android.network_diagnosis;

public interface INetworkDiagnosis {
    enum Type {
        PING("ping"), TCPPING("tcpping"), MTR("mtr"), HTTP("http"), DNS("dns"), TAG("tag");

        public final String value;

        Type(String value) {
            this.value = value;
        }
    }

    class Response {
        public Type type;
        public String content;
        public String error;
    }

    interface Callback {
        void onComplete(Response response);
    }

    interface Callback2 {
        void onComplete(Type type, String content);
    }

    class TcpPingRequest {
        public String domain;
        public int port;
        public int maxTimes;
        public int timeout;
        public String payload;
    }

    class MtrRequest {
        public enum Protocol { ALL, ICMP, UDP }

        public String domain;
        public int maxTTL;
        public int maxPaths;
        public int maxTimes;
        public int timeout;
        public Protocol protocol = Protocol.ALL;
    }
}
