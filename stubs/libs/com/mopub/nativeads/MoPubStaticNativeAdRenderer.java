package com.mopub.nativeads;

/**
 * Stand-in for the MoPub ad SDK's renderer that fills a native ad's views. No ad is served here,
 * so nothing is ever rendered.
 */
public class MoPubStaticNativeAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
