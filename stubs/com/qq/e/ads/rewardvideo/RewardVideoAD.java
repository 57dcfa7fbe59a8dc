/*
 * Stand-in for the GDT (Tencent) ad SDK's RewardVideoAD, which can't be had: loads answer with a
 * video, and showing plays it to the end, rewards and closes it. No network.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

import standin.ads.StandInAds;

public class RewardVideoAD {
    private final Context context;
    private final String placementId;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String placementId, RewardVideoADListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAD() {
        if (GDTADManager.fails(context, placementId)) {
            StandInAds.post(0, () -> listener.onError(new AdError("no reward video ad")));
        } else {
            StandInAds.post(0, listener::onADLoad, listener::onVideoCached);
        }
    }

    public void showAD() {
        // Reward map is empty here, unlike the SDK's with reward details.
        StandInAds.post(0, listener::onADShow, listener::onADExpose, listener::onVideoComplete,
                () -> listener.onReward(new HashMap<String, Object>()), listener::onADClose);
    }
}
