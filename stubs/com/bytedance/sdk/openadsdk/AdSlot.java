// Stand-in for the ad SDK's ad request: the stand-in matches booked ads by code id, native type,
// count and orientation.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String mCodeId;
    int mNativeAdType;
    int mAdCount = 1;
    int mOrientation = 1;

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mSlot.mCodeId = codeId;
            return this;
        }

        /**
         * Ignored here, like the image size and user id; the SDK's AdSlot keeps all three for its
         * request.
         */
        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setNativeAdType(int nativeAdType) {
            mSlot.mNativeAdType = nativeAdType;
            return this;
        }

        public Builder setAdCount(int adCount) {
            mSlot.mAdCount = adCount;
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            mSlot.mOrientation = orientation;
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
