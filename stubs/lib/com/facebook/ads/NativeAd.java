// Stand-in for the ad network SDK: a native ad with a media view, handed out by NativeAdsManager. No ad is served here.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    /** Would make the views open the ad; no ad ever loads here, so there is nothing to open. */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
    }
}
