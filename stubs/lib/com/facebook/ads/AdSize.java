// Stand-in for the ad network SDK: the size of a banner.
package com.facebook.ads;

public class AdSize {

    /**
     * The only size here; the SDK's AdSize also has BANNER_HEIGHT_90 and RECTANGLE_HEIGHT_250.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    int getHeight() {
        return height;
    }
}
