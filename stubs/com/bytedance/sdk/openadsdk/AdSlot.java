// Stand-in for an ad SDK's request description: code id, sizes, count and reward. Not the real SDK.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId;
    int imageWidth;
    int imageHeight;
    float expressWidth;
    float expressHeight;
    int adCount = 1;
    String rewardName;
    int rewardAmount;

    private AdSlot() {
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mSlot.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            mSlot.imageWidth = width;
            mSlot.imageHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            mSlot.expressWidth = width;
            mSlot.expressHeight = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            mSlot.adCount = adCount;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            mSlot.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            mSlot.rewardAmount = rewardAmount;
            return this;
        }

        /**
         * No effect here: rewards are not checked against a user.
         */
        public Builder setUserID(String userId) {
            return this;
        }

        /**
         * No effect here: no video is played.
         */
        public Builder setOrientation(int orientation) {
            return this;
        }

        /**
         * No effect here: no links are opened.
         */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
