/* Stand-in for Facebook Audience Network 5.x, not served on Maven Central: loads succeed and shows report displayed /
 * completed / dismissed on the main looper; no network. Only the members the app calls. */
package com.facebook.ads;

/** Banner height in dp. */
public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
