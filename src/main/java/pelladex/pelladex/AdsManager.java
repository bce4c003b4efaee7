/*
 * Wraps two ad networks, Google Mobile Ads (Admob) and StartApp, behind static helpers that read
 * their unit ids and keys from the dataset cached in shared preferences. init must run first. It
 * loads the config and secure sections, stores the Admob ids and starts the first interstitial
 * load, then creates the StartApp singleton and initialises its SDK. Each later
 * showInterstitialAds call asks both networks to either show an ad that is ready or start loading
 * one. Closing an interstitial calls back in to prepare the next one. Banners and splash ads are
 * built on request for the activity.
 */
package pelladex.pelladex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.model.AdPreferences;

public class AdsManager {

    /**
     * Static state for both nested helpers, null until init runs; Startapp.init reads secure from
     * here.
     */
    private static SharedPreferences pref;
    private static DataSet.Config config;
    private static DataSet.Secure secure;

    /**
     * Parses the cached dataset twice, once per section. The saved JSON must hold config and
     * secure objects, because their fields are read without checks. The context is later cast to
     * Activity for the StartApp SDK.
     */
    static void init(Context context) {
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        config = DataSet.get(pref).config;
        secure = DataSet.get(pref).secure;

        Admob.init(context, config.admobBannerId, config.admobInterstitialId, config.admobNativeId);
        Startapp.init(context);
    }

    /**
     * Each network is handled on its own: a loaded ad is shown, otherwise a load is started. So
     * the first call after a load request usually shows nothing. Example: Admob ad still loading,
     * so this call does nothing for Admob; on the next call it is loaded and gets shown.
     */
    public static void showInterstitialAds(Context context) {
        Admob.showInterstitial(context);
        Startapp.showInterstitial(context);
    }

    /**
     * Returns null when no banner id is configured, so callers must check before adding the view
     * to a layout.
     */
    public static AdView showAdmobBanner(final Context context, AdSize type) {

        return Admob.showBanner(context, type);
    }

    static class Admob {

        interface Listener {
            void onShow(InterstitialAd interstitialAd);
        }

        /**
         * Empty until init, and an empty id disables the matching ad type, so calls made before
         * init do nothing.
         */
        private static String bannerId = "";
        private static String interstitialId = "";
        private static String nativeId = "";

        /**
         * The single current interstitial, replaced whenever the previous one is neither loading
         * nor loaded. MainActivity reads it to tell whether Admob interstitials were ever started.
         */
        static InterstitialAd interstitialAd;

        /**
         * The showInterstitial call shows nothing yet: with no ad present it only creates the
         * first interstitial and starts loading it.
         */
        static void init(Context context, String bannerid, String interstitialid, String nativeid) {
            bannerId = bannerid;
            interstitialId = interstitialid;
            nativeId = nativeid;

            showInterstitial(context);
        }

        /**
         * The size comes from the caller, and the request starts at once, so the view fills in
         * once the load completes.
         */
        static AdView showBanner(Context context, AdSize type) {
            AdView adView = null;
            if (!bannerId.equals("")) {
                adView = new AdView(context);
                adView.setAdSize(type);
                adView.setAdUnitId(bannerId);
                adView.loadAd(adRequest());
            }
            return adView;
        }

        /**
         * This replaces the listener set by showInterstitial. When the ad loads, the caller is
         * notified first and then showInterstitial sees it loaded and shows it.
         * If it fails to load, the caller is notified with null.
         */
        static void showSplash(final Context context, final Listener listener) {

            // Null when init never created an interstitial (empty id or init not run); the caller
            // is then told at once instead of waiting for a load.
            if (interstitialAd != null) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        if (listener != null) listener.onShow(interstitialAd);
                        showInterstitial(context);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if (listener != null) listener.onShow(null);
                    }
                });
            } else {
                if (listener != null) listener.onShow(null);
            }
        }

        static void showInterstitial(final Context context) {

            if (!interstitialId.equals("")) {

                // Three cases. A loaded ad is shown. An ad still loading is left alone while its
                // load continues. An absent or used-up ad is replaced by a new one that starts
                // loading below.
                if (interstitialAd != null && (interstitialAd.isLoading() || interstitialAd.isLoaded())) {

                    if (interstitialAd.isLoaded()) interstitialAd.show();

                } else {
                    Log.e("===ADS", "new");

                    interstitialAd = new InterstitialAd(context);
                    interstitialAd.setAdUnitId(interstitialId);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // After closing, the shown ad is no longer loaded, so this call takes
                            // the else branch and starts loading the next ad.
                            showInterstitial(context);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.e("===ADS", "loaded");
                        }
                    });

                    // Loading only prepares the ad; it is shown by a later showInterstitial call
                    // that finds it loaded.
                    interstitialAd.loadAd(adRequest());
                }
            }
        }

        /**
         * Plain request with no targeting, built fresh for every load.
         */
        private static AdRequest adRequest() {
            return new AdRequest.Builder().build();
        }
    }

    static class Startapp {

        /**
         * Instance field on the singleton below; holds the ad being loaded or ready to show.
         */
        private StartAppAd startAppAd;
        private static Startapp startapp;

        /**
         * Must run before showInterstitial, which dereferences the singleton. It reads secure from
         * the enclosing class, so AdsManager.init must have loaded that first.
         */
        static void init(Context context) {
            startapp = new Startapp();
            StartAppSDK.init((Activity) context, secure.secureid, secure.keyid, true);
        }

        /**
         * Loads a separate splash ad and shows it as soon as it arrives; a failed load is ignored.
         */
        static void showSplash(final Context context) {
            final StartAppAd startAppAd = new StartAppAd(context);
            startAppAd.loadSplash(adPreferences(), new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    startAppAd.showAd();
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                }
            });
        }

        static void showInterstitial(final Context context) {

            // A ready ad is shown, and once it is hidden this method runs again to prepare the
            // next one. Otherwise a fresh ad is created and loaded, replacing any ad still in
            // progress. Readiness is only checked here, never waited for.
            if (startapp.startAppAd != null && startapp.startAppAd.isReady()) {
                startapp.startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        showInterstitial(context);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                    }

                    @Override
                    public void adClicked(Ad ad) {
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                    }
                });
            } else {
                startapp.startAppAd = new StartAppAd(context);
                startapp.startAppAd.loadAd(adPreferences());
            }
        }

        /**
         * Default preferences, built fresh for each load.
         */
        static AdPreferences adPreferences() {
            return new AdPreferences();
        }
    }
}
