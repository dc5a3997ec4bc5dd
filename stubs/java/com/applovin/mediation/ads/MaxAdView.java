/* Stand-in for the AppLovin MAX SDK (ads service, not rebuilt here): a banner or MREC view. A load answers
   on the main looper (it fails for an empty unit id) and puts a plain "Ad" placeholder in the view, which
   stays where the code places it; each time it goes on screen counts as displayed and paid (revenue 0). */
package com.applovin.mediation.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private String placement = "";
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    // Only an ad server would read it; there is none here.
    public void setCustomData(String customData) {
    }

    // No refresh: the one placeholder stays until the view is removed.
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void loadAd() {
        FullscreenAd.MAIN.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, FullscreenAd.noUnit());
                return;
            }
            if (ad == null) {
                View view = FullscreenAd.placeholder(getContext());
                view.setOnClickListener(v -> listener.onAdClicked(ad));
                addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            ad = new MaxAd(format, placement);
            listener.onAdLoaded(ad);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null) {
            listener.onAdDisplayed(ad);
            revenueListener.onAdRevenuePaid(ad);
        }
    }
}
