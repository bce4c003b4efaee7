/*
 * Single activity that hosts the app's fragments, fetches the remote dataset on a fresh start and
 * sets up ads around it. On first launch it shows a cancellable loading dialog and requests the
 * dataset. It then caches the dataset, opens the menu fragment, initialises ads and dismisses the
 * dialog once the splash interstitial settles. Fragments navigate through switchFragment, which
 * keeps a static back stack, requests an interstitial on every switch after the first and picks a
 * random background from the cached images. On recreation the cached dataset is reused and only
 * the ad helpers are initialised again.
 */
package pelladex.pelladex;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import pelladex.pelladex.fragment.BaseFragment;
import pelladex.pelladex.fragment.MenuFragment;
import pelladex.pelladex.view.DialogView;

public class MainActivity extends AppCompatActivity implements BaseFragment.OnClickListener {

    /**
     * Back stack of shown fragments; the last element is the current screen. Being static, it
     * outlives a recreated activity instance.
     */
    private static ArrayList<Fragment> screens = new ArrayList<>();
    private Context context;
    private Bundle savedState;
    private DialogView loading;
    private BroadcastReceiver broadcastReceiver;
    private SharedPreferences pref;
    private AdView bannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        // The default font is configured before setContentView, so views inflated through the
        // context wrapped in attachBaseContext pick it up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/MATURASC.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        context = this;
        savedState = savedInstanceState;

        //===LOADING
        if (savedState == null) {
            loading = new DialogView(this, R.layout.dialog_loading, R.style.AppTheme_Dialog, true);
            loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // No Admob interstitial means ads never started (for example the fetch
                    // failed), so cancelling closes the app; otherwise it only hides the dialog.
                    if (AdsManager.Admob.interstitialAd == null) finish();
                    else loading.dismiss();
                }
            });
            loading.show();
        }

        setContentView(R.layout.activity_main);

        loadData();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void switchFragment(Fragment screen) {

        // The very first screen gets no interstitial, only later switches do.
        if (screens.size() > 0) {
            AdsManager.showInterstitialAds(context);
        }

        // A null screen means go back. The current screen is dropped and the previous one is
        // re-shown; it is removed here because it is appended again below. Example: [A, B] drops
        // B, takes A and removes it, leaving [], then shows A, giving [A]. With only [A], the pop
        // leaves the list empty and returns, so A stays on screen.
        if (screen == null && screens.size() > 0) {
            screens.remove(screens.size() - 1);

            if (screens.size() == 0) return;
            else {
                screen = screens.get(screens.size() - 1);
                screens.remove(screens.size() - 1);
            }
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, screen)
                .commit();
        screens.add(screen);

        // A new random background is picked on every switch.
        setBackgroundImage();
    }

    /**
     * The back key is consumed without navigating; going back happens through
     * switchFragment(null).
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        if (bannerAd != null) bannerAd.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) bannerAd.resume();
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Assigned before either branch because setBackgroundImage reads this field.
     */
    private void loadData() {
        pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        //===LOAD DATA
        if (savedState == null) {
            DataSet.call(getString(R.string.app_key), new DataSet.CallListener() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public void onResponse(String dataset) {
                    if (dataset != null) {
                        // commit writes synchronously, so the DataSet.get calls made by
                        // switchFragment and AdsManager.init just below see the new JSON.
                        pref.edit().putString("dataset", dataset).commit();
                        // The menu goes in while the stack is empty, so no interstitial is
                        // requested before AdsManager.init has run.
                        switchFragment(MenuFragment.newInstance(new Bundle()));
                        AdsManager.init(context);

                        //===ADS
                        AdsManager.Admob.showSplash(context, new AdsManager.Admob.Listener() {
                            @Override
                            public void onShow(InterstitialAd interstitialAd) {
                                loading.dismiss();
                            }
                        });
                        bannerAd = AdsManager.showAdmobBanner(context, AdSize.SMART_BANNER);
                        if (bannerAd != null)
                            ((ViewGroup) findViewById(R.id.ad_view)).addView(bannerAd);
                        // The StartApp splash loads on its own and appears whenever it arrives.
                        AdsManager.Startapp.showSplash(context);

                    } else
                        ((TextView) loading.findViewById(R.id.note)).
                                setText("Connection to server failed. Please restart App");
                }
            });
        }
        else AdsManager.init(context);
    }

    public void setBackgroundImage() {
        // Each DataSet.get reparses the stored JSON, and the cached dataset must contain an images
        // array. The index is uniform in [0, size): for example, 3 images give 0, 1 or 2.
        if (DataSet.get(pref).images.size() > 0) {
            int idx = new Random().nextInt(DataSet.get(pref).images.size());
            Glide.with(context).load(DataSet.get(pref).images.get(idx).url()).crossFade().into((ImageView) findViewById(R.id.img_background));
        }
    }

    public SharedPreferences getPref() {
        return pref;
    }

    /**
     * Returns a new editor on each call; changes take effect only after the caller applies or
     * commits it.
     */
    public SharedPreferences.Editor setPref() {
        return pref.edit();
    }

    public AlertDialog openDialog(int dialogId, String text) {
        //===CREATE
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent, since the dialog supplies the container.
        View dialogLayout = inflater.inflate(dialogId, null);

        //===TEXT
        if (text != null)
            ((TextView) dialogLayout.findViewById(R.id.text)).setText(text);

        //===CREATEDIALOG
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppTheme_Popup);
        dialog.setView(dialogLayout);

        //===SHOW
        AlertDialog alertDialog = dialog.show();
        // The size is changed after show(), on the dialog's own window, so it fills the screen in
        // both directions. The returned dialog is already visible.
        WindowManager.LayoutParams param = alertDialog.getWindow().getAttributes();
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(param);
        return alertDialog;
    }
}
