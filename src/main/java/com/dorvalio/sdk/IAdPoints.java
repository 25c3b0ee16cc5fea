package com.dorvalio.sdk;

import android.content.Context;

/**
 * 点击广告得积分的任务
 */
public interface IAdPoints {
    /**
     * 点击后的延迟毫秒数
     */
    int getDelay();

    /**
     * 广告被点击
     */
    void onClick(Context context);

    /**
     * 任务所在的广告是否正在显示
     */
    void setIsShowing(boolean showing);
}
