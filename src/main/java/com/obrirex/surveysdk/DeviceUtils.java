/*
 * Reads the device's Android ID from secure settings through the context's content resolver.
 */
package com.obrirex.surveysdk;

import android.content.Context;
import android.provider.Settings;

class DeviceUtils {
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
