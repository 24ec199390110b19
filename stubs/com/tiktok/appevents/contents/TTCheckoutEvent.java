// Stand-in for the TikTok Business SDK's "Checkout" event (see com.tiktok.TikTokBusinessSdk).
package com.tiktok.appevents.contents;

public class TTCheckoutEvent {
    public static TTContentsEvent.Builder newBuilder() {
        return new TTContentsEvent.Builder("Checkout");
    }
}
