// Stand-in for the StartApp SDK (not served here): an ad that is ready once the main looper runs,
// shows nothing and hides at once.
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.model.AdPreferences;

public class StartAppAd extends Ad {

    private boolean ready;

    public StartAppAd(Context context) {
    }

    public void loadAd(AdPreferences preferences) {
        loadSplash(preferences, null);
    }

    public void loadSplash(AdPreferences preferences, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) listener.onReceiveAd(StartAppAd.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
    }

    public void showAd(AdDisplayListener listener) {
        showAd();
        listener.adDisplayed(this);
        listener.adHidden(this);
    }
}
