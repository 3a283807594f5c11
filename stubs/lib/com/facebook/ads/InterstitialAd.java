// Stand-in for the ad network SDK: a full-screen ad. No ad is served here, so a load reports an error and the ad never
// becomes loaded.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdExtendedListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdExtendedListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.HANDLER.post(failure);
    }

    private final Runnable failure = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onError(InterstitialAd.this, NoFill.error());
            }
        }
    };

    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the ad when one is loaded, which never happens here. */
    public boolean show() {
        return false;
    }

    public void destroy() {
        NoFill.HANDLER.removeCallbacks(failure);
        listener = null;
    }
}
