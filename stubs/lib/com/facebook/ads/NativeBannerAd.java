// Stand-in for the ad network SDK: a small native ad with an icon. No ad is served here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    /**
     * Ignores both arguments, unlike the SDK.
     */
    public NativeBannerAd(Context context, String placementId) {
    }

    /** Would make the views open the ad; no ad ever loads here, so there is nothing to open. */
    public void registerViewForInteraction(View view, AdIconView adIconView, List<View> clickableViews) {
    }
}
