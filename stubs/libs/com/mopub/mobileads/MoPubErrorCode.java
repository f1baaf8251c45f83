package com.mopub.mobileads;

/**
 * Stand-in for the MoPub ad SDK's MoPubErrorCode: why an ad request failed.
 */
public enum MoPubErrorCode {
    /**
     * Only one code here; the MoPub enum has many.
     */
    NETWORK_NO_FILL
}
