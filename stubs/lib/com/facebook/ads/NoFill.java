// Stand-in for the ad network SDK: no ad is ever served here, so every load ends in this error, told on the main thread.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

class NoFill {

    static final Handler HANDLER = new Handler(Looper.getMainLooper());

    static AdError error() {
        return new AdError("No fill");
    }
}
