/* Stand-in for the AppLovin MAX SDK (ads service, not rebuilt here): the shared work of MaxInterstitialAd
   and MaxRewardedAd. A load answers on the main looper (it fails for an empty unit id); a show lays a
   plain "Ad" placeholder over the activity's content, reports it displayed and paid (revenue 0), then
   removes it and reports it hidden on the next main-looper turn. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final Activity activity;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    FullscreenAd(String adUnitId, Activity activity, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.format = format;
    }

    static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        return view;
    }

    // No network was asked, so the error carries no waterfall.
    static MaxError noUnit() {
        return new MaxError(-5001, "No ad unit id") {
            @Override
            public MaxAdWaterfallInfo getWaterfall() {
                return null;
            }
        };
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        MAIN.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, noUnit());
                return;
            }
            ready = true;
            listener.onAdLoaded(new MaxAd(format, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(String placement, String customData) {
        MaxAd ad = new MaxAd(format, placement);
        if (!ready) {
            MAIN.post(() -> listener.onAdDisplayFailed(ad, new MaxError(-1, "Ad not ready")));
            return;
        }
        ready = false;
        MAIN.post(() -> {
            ViewGroup content = activity.findViewById(android.R.id.content);
            TextView view = placeholder(activity);
            content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listener.onAdDisplayed(ad);
            revenueListener.onAdRevenuePaid(ad);
            played(ad);
            MAIN.post(() -> {
                content.removeView(view);
                listener.onAdHidden(ad);
            });
        });
    }

    void played(MaxAd ad) {
    }
}
