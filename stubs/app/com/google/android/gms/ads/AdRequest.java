// Stand-in for play-services-ads (not served by any registry here): an ad request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code the stand-in reports: there is no ad network here, so no request is filled. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
