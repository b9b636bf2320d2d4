package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's Ad (the SDK is not served by Maven Central).
 * The project only receives it in listener callbacks.
 */
public interface Ad {
}
