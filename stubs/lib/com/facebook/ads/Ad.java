// Stand-in for the ad network SDK: an ad, as the listeners are told of it.
package com.facebook.ads;

/**
 * Empty here; the SDK's Ad declares methods such as loadAd and destroy.
 */
public interface Ad {
}
