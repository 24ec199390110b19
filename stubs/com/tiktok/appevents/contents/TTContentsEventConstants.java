// Stand-in for the TikTok Business SDK's content-event constants (see com.tiktok.TikTokBusinessSdk):
// the currencies a purchase may name.
package com.tiktok.appevents.contents;

public class TTContentsEventConstants {
    public enum Currency { USD, EUR, GBP, JPY, KRW, CNY, TWD, HKD, SGD, AUD, CAD }
}
