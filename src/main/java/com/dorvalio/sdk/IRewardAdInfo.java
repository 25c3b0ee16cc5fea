/*
 * Ad record that also forwards lifecycle events to an optional reward listener. Each override
 * first runs the base behaviour (stat report, flags) and then calls the listener. onComplete and
 * onReward have no base step and only forward. While no listener is set, these events go no
 * further than the base class.
 */
package com.dorvalio.sdk;

public abstract class IRewardAdInfo extends IAdInfo {
    protected OnRewardListener mOnRewardListener;

    @Override
    public void onShow() {
        super.onShow();
        if (mOnRewardListener != null) {
            mOnRewardListener.onShow();
        }
    }

    @Override
    public void onRemove() {
        super.onRemove();
        if (mOnRewardListener != null) {
            mOnRewardListener.onRemove();
        }
    }

    public void onComplete() {
        if (mOnRewardListener != null) {
            mOnRewardListener.onComplete();
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        if (mOnRewardListener != null) {
            mOnRewardListener.onClose();
        }
    }

    public void onReward() {
        if (mOnRewardListener != null) {
            mOnRewardListener.onReward();
        }
    }

    @Override
    public void onClick() {
        // super.onClick already notifies any OnAdClickListener, so one click reaches that listener
        // first and then the reward listener.
        super.onClick();
        if (mOnRewardListener != null) {
            mOnRewardListener.onClick();
        }
    }

    public void setOnRewardListener(OnRewardListener rewardListener) {
        mOnRewardListener = rewardListener;
    }

    public interface OnRewardListener {
        void onShow();

        void onClose();

        void onRemove();

        void onComplete();

        void onReward();

        void onClick();
    }
}
