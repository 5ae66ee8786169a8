// Stand-in for the Tapdaq ad SDK's callbacks, which is not rebuilt here: the app overrides them.
package com.tapdaq.sdk;

public class TapdaqCallbacks {

    public void hasNoAdsAvailable(CreativeType creativeType) {
    }

    public void didFailToDisplayInterstitial() {
    }

    public void didFailToReachServer() {
    }

    public void hasNoPortraitInterstitialAvailable() {
    }
}
