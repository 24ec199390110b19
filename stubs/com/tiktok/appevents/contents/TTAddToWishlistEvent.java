// Stand-in for the TikTok Business SDK's "AddToWishlist" event (see com.tiktok.TikTokBusinessSdk).
package com.tiktok.appevents.contents;

public class TTAddToWishlistEvent {
    public static TTContentsEvent.Builder newBuilder() {
        return new TTContentsEvent.Builder("AddToWishlist");
    }
}
