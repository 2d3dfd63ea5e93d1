// Stand-in for the Facebook Audience Network SDK, which cannot be had here: it shows and fills nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * The listener is dropped and nothing loads, so no callback ever fires, unlike the SDK.
     */
    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
