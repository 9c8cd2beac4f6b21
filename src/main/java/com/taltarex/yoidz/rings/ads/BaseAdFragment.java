package com.taltarex.yoidz.rings.ads;

import com.taltarex.yoidz.rings.base.BaseFragment;

/**
 * A page that asks the ad SDK before a job and goes on in onAdFinished.
 */
public abstract class BaseAdFragment extends BaseFragment {

    /**
     * Asks the ad SDK; onAdFinished runs when it answers, whatever it answers.
     */
    protected void requestAd() {
        BaseAdActivity.requestAd(this::onAdFinished);
    }

    protected void onAdFinished() {
    }
}
