// Stand-in for the ad network SDK: a banner view. No ad is served here, so a load reports an error and the banner stays
// empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    private final NoFill noFill = new NoFill(this);

    /**
     * Ignores placementId, unlike the SDK, which loads ads for that placement.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setMinimumHeight(Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        noFill.listener = listener;
    }

    public void loadAd() {
        noFill.load();
    }

    public void destroy() {
        noFill.destroy();
        removeAllViews();
    }
}
