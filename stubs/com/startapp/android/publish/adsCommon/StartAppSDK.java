// Stand-in for StartApp's SDK entry point: nothing to initialise, as no ad is ever shown.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
