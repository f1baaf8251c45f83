package com.mopub.nativeads;

import android.view.View;

/**
 * Stand-in for the MoPub ad SDK's loaded native ad. No ad is served here, so none is ever made.
 */
public abstract class NativeAd {

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    public abstract void setMoPubNativeEventListener(MoPubNativeEventListener listener);

    public abstract void renderAdView(View view);

    public abstract void prepare(View view);
}
