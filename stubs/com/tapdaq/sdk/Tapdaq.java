// Stand-in for the Tapdaq ad SDK, which is not rebuilt here: each call logs itself, and with no ad
// server to reach, an interstitial request answers through didFailToReachServer.
package com.tapdaq.sdk;

import android.app.Activity;
import android.util.Log;

public class Tapdaq {

    private static final String TAG = "Tapdaq";
    private static final Tapdaq INSTANCE = new Tapdaq();

    public static Tapdaq tapdaq() {
        return INSTANCE;
    }

    public Tapdaq initializeWithConfiguration() {
        Log.i(TAG, "initializeWithConfiguration");
        return this;
    }

    public void initialize(String applicationId, String clientKey, Activity activity) {
        Log.i(TAG, "initialize " + applicationId + " " + clientKey);
    }

    public void displayInterstitial(Activity activity, TapdaqCallbacks callbacks) {
        Log.i(TAG, "displayInterstitial");
        callbacks.didFailToReachServer();
    }
}
