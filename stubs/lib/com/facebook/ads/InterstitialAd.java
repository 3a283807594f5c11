// Stand-in for the ad network SDK: a full-screen ad. No ad is served here, so a load reports an error and the ad never
// becomes loaded.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private final NoFill noFill = new NoFill(this);

    /**
     * Ignores both arguments, unlike the SDK, which loads ads for the placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdExtendedListener listener) {
        noFill.listener = listener;
    }

    public void loadAd() {
        noFill.load();
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the ad when one is loaded, which never happens here. */
    public boolean show() {
        return false;
    }

    public void destroy() {
        noFill.destroy();
    }
}
