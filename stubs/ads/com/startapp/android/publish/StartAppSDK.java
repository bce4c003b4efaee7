// Stand-in for the StartApp SDK (not served here): it takes the two ids and does nothing else.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {

    public static void init(Activity activity, String developerId, String appId, boolean returnAds) {
    }
}
