// Stand-in for the TikTok Business SDK's "ViewContent" event (see com.tiktok.TikTokBusinessSdk).
package com.tiktok.appevents.contents;

public class TTViewContentEvent {
    public static TTContentsEvent.Builder newBuilder() {
        return new TTContentsEvent.Builder("ViewContent");
    }
}
