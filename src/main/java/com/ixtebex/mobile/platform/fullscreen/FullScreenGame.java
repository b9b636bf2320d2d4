/*
 * Holds one app entry's image URL, package name and counters, builds a market link from the
 * package, and reports whether the entry is over a day old.
 */
package com.ixtebex.mobile.platform.fullscreen;

public class FullScreenGame {
    public long lastModified;
    public String imageUrl;
    public String packageName;
    public int index;
    public int times;
    public int entireTimes;

    public String getMarketUrl() {
        return "market://details?id=" + packageName;
    }

    public boolean isExpired() {
        // A negative timestamp means the entry never expires.
        if (lastModified < 0) {
            return false;
        } else {
            // The limit is 86,400,000 ms, or one day, so an entry stamped 25 hours ago is expired.
            return System.currentTimeMillis() - lastModified > 1000l * 60 * 60 * 24;
        }
    }
}
