// Stand-in for the ad network SDK: loads a batch of native ads and hands them out one by one. No ad is served here, so a
// load reports an error and there is never a next ad.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {

    private Listener listener;

    /**
     * Ignores all three arguments; the SDK requests up to numAdsRequested ads for the placement.
     */
    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        NoFill.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(NoFill.error());
                }
            }
        });
    }

    /** The next ad of the loaded batch, or null when none is left. */
    public NativeAd nextNativeAd() {
        return null;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
