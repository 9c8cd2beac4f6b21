package com.taltarex.yoidz.rings.ads;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.taltarex.yoidz.rings.base.BaseFragment;

/**
 * A page that asks the ad SDK before a job and goes on in onAdFinished.
 */
public abstract class BaseAdFragment extends BaseFragment {

    /**
     * Asks the ad SDK; onAdFinished runs when it answers, whatever it answers.
     */
    protected void requestAd() {
        AdManager2.init(new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                onAdFinished();
            }

            @Override
            public void fail(int code, String msg) {
                onAdFinished();
            }
        });
    }

    protected void onAdFinished() {
    }
}
