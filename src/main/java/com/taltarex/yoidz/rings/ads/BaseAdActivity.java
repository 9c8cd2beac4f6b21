package com.taltarex.yoidz.rings.ads;

import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.taltarex.yoidz.rings.base.BaseActivity;

/**
 * A screen that asks the ad SDK before a job and goes on in onAdFinished.
 */
public abstract class BaseAdActivity extends BaseActivity {

    /**
     * Asks the ad SDK; onAdFinished runs when it answers, whatever it answers.
     */
    protected void requestAd() {
        requestAd(this::onAdFinished);
    }

    static void requestAd(Runnable onAnswer) {
        AdManager2.init(new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                onAnswer.run();
            }

            @Override
            public void fail(int code, String msg) {
                onAnswer.run();
            }
        });
    }

    protected void onAdFinished() {
    }

    /**
     * The banner containers stay hidden while the SDK has no ad to show.
     */
    protected void showAdsIfDue(FrameLayout top, FrameLayout bottom) {
        top.setVisibility(View.GONE);
        bottom.setVisibility(View.GONE);
        AdManager2.init(null);
    }
}
