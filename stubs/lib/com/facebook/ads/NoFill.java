// Stand-in for the ad network SDK: no ad is ever served here, so every load ends in this error, told on the main thread
// to the ad's listener.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

class NoFill implements Runnable {

    static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final Ad ad;
    AdListener listener;

    NoFill(Ad ad) {
        this.ad = ad;
    }

    void load() {
        HANDLER.post(this);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onError(ad, error());
        }
    }

    void destroy() {
        HANDLER.removeCallbacks(this);
        listener = null;
    }

    static AdError error() {
        return new AdError("No fill");
    }
}
