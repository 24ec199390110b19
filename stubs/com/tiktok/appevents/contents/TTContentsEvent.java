// Stand-in for the TikTok Business SDK's content events (see com.tiktok.TikTokBusinessSdk): a named
// event whose builder also takes the currency and value.
package com.tiktok.appevents.contents;

import com.tiktok.appevents.base.TTBaseEvent;

public class TTContentsEvent {
    public static class Builder extends TTBaseEvent.Builder {
        Builder(String eventName) {
            super(eventName);
        }

        public Builder setCurrency(TTContentsEventConstants.Currency currency) {
            addProperty("currency", currency.name());
            return this;
        }

        public Builder setValue(double value) {
            addProperty("value", value);
            return this;
        }
    }
}
