// Stand-in for the ad network SDK: a native ad, whose texts the app lays out itself. No ad is served here, so a load
// reports an error, the ad never becomes loaded and it has no texts.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {

    private final NoFill noFill = new NoFill(this);

    public void setAdListener(NativeAdListener listener) {
        noFill.listener = listener;
    }

    public void loadAd() {
        noFill.load();
    }

    public boolean isAdLoaded() {
        return false;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    /** Releases the views registered for this ad; none are, since no ad ever loads. */
    public void unregisterView() {
    }

    /** Drops a pending load and the listener. */
    public void destroy() {
        noFill.destroy();
    }
}
