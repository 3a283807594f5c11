// Stand-in for the ad network SDK: the small "ad choices" mark shown on a native ad.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdOptionsView extends TextView {

    /**
     * Ignores ad and adLayout and shows a gray "i"; the SDK's view shows the AdChoices icon for
     * the ad.
     */
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout adLayout) {
        super(context);
        setText("i");
        setTextColor(Color.GRAY);
    }
}
