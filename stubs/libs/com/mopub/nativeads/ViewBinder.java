package com.mopub.nativeads;

/**
 * Stand-in for the MoPub ad SDK's ViewBinder: which views of the ad layout show which part of a
 * native ad. No ad is served here, so no ad is bound and the ids are not kept.
 */
public class ViewBinder {

    public static class Builder {

        public Builder(int layoutId) {
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder titleId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
