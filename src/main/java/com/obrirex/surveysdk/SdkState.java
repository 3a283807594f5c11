package com.obrirex.surveysdk;

/**
 * State store of the SDK.
 */
class SdkState {
    /**
     * Static and process-wide. The values stay 0 and null until assigned.
     */
    static int points;
    static String transactionId;
}
