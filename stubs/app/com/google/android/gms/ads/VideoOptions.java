// Stand-in for play-services-ads (not served by any registry here): video options carry nothing.
package com.google.android.gms.ads;

public final class VideoOptions {
    public static final class Builder {
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
