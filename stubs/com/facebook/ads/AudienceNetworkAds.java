/*
 * Imitates only the ad SDK's initialisation calls; initialize loads nothing and at once hands a
 * set listener one fixed message.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK, which is an ad service and is not rebuilt here. It holds only what
 * app.tuner.AdsInitializer calls, shows no ads and tells the listener that no SDK is present.
 */
public class AudienceNetworkAds {

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {
        private final String message;

        InitResult(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            if (listener != null) {
                listener.onInitialized(new InitResult("Ad SDK stand-in: no ad SDK is present, no ads are shown"));
            }
        }
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }
}
