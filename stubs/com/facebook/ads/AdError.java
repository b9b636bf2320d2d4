/*
 * Holds only a code, while the SDK's AdError also carries a message.
 */
package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdError (the SDK is not served by Maven
 * Central). The stand-in ads never fail, so nothing makes one.
 */
public class AdError {
    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
