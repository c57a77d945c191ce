// Stand-in for the Google Mobile Ads SDK: why a load failed.
package com.google.android.gms.ads;

public class LoadAdError {
    /** The SDK's code for a request it refuses, here one without a unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // The SDK's toString gives JSON, not this text.
        return code + ": " + message;
    }
}
