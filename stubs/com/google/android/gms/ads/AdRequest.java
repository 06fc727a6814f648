/*
 * Stand-in for the ad service's AdRequest: the ad library is not served here and an ad service is
 * not rebuilt. It only carries what ItemDetailFragment builds.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * Unlike the library, ignores deviceId.
         */
        public Builder addTestDevice(final String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
