// Stand-in for the ad network SDK: a banner view. No ad is served here, so a load reports an error and the banner stays
// empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setMinimumHeight(Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.HANDLER.post(failure);
    }

    private final Runnable failure = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onError(AdView.this, NoFill.error());
            }
        }
    };

    public void destroy() {
        NoFill.HANDLER.removeCallbacks(failure);
        listener = null;
        removeAllViews();
    }
}
