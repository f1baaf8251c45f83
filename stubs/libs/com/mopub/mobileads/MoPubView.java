package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the MoPub ad SDK's banner view. No ad is served here, so the banner shows nothing.
 */
public class MoPubView extends View {

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ad unit id ignored here.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * No ad is served, and the banner has no listener to report "no fill" to.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
