package com.mopub.nativeads;

import android.content.Context;

/**
 * Stand-in for the MoPub ad SDK's native ad loader. No ad is served here: a request reports
 * "no fill" to the listener.
 */
public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
    }

    public void makeRequest() {
        // Fails at once, unlike MoPub's network request.
        listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
    }

    public void destroy() {
    }
}
