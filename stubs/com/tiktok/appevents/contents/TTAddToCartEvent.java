// Stand-in for the TikTok Business SDK's "AddToCart" event (see com.tiktok.TikTokBusinessSdk).
package com.tiktok.appevents.contents;

public class TTAddToCartEvent {
    public static TTContentsEvent.Builder newBuilder() {
        return new TTContentsEvent.Builder("AddToCart");
    }
}
