/*
 * Holds the app's remote configuration as a Gson-mapped object: background images, Admob unit ids
 * and StartApp keys. call fetches the raw JSON from a script endpoint and hands the text to a
 * listener. The caller stores that text in shared preferences under "dataset", and get rebuilds a
 * DataSet from it whenever needed. Nothing is kept in memory between get calls.
 */
package pelladex.pelladex;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class DataSet {

    public ArrayList<Image> images;
    public Config config;
    public Secure secure;

    public interface CallListener {
        void onResponse(String res);
    }

    /**
     * The base URL comes from the pelladex.server system property, defaulting to the script host,
     * and the key fills the path below. The listener receives the body text on success, or null on
     * an HTTP error, a body read failure or a network failure.
     */
    public static void call(String key, final CallListener listener) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("pelladex.server", "https://script.google.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Service service = retrofit.create(Service.class);

        Call<ResponseBody> call = service.getData(key);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        listener.onResponse(response.body().string());
                    } catch (IOException e) {
                        listener.onResponse(null);
                    }
                } else listener.onResponse(null);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onResponse(null);
                // String.valueOf turns a null message into the text "null" for the log.
                Log.e("===DATA:", String.valueOf(t.getMessage()));
                call.cancel();
            }
        });
    }

    /**
     * With nothing saved, the fallback "{}" yields a DataSet whose fields are all null, so images,
     * config and secure exist only after a successful fetch was stored. Each call reparses the
     * JSON into new objects.
     */
    public static DataSet get(SharedPreferences pref) {
        Log.e("===SAVED", pref.getString("dataset", "{}"));
        return new Gson().fromJson(pref.getString("dataset", "{}"), DataSet.class);
    }

    interface Service {
        /**
         * The key is inserted as a path segment. Example: key abc gives POST macros/s/abc/exec
         * relative to the base URL.
         */
        @POST("macros/s/{key}/exec")
        Call<ResponseBody> getData(@Path("key") String key);
    }

    public class Image {
        public String id;

        public Bitmap bitmap;

        /**
         * Uses the same system property as call but with a different default host, and appends the
         * stored id to a fixed view query.
         */
        public String url() {
            return System.getProperty("pelladex.server", "https://drive.google.com/") + "uc?export=view&confirm=no_antivirus&id=" + id;
        }
    }

    public class Config {
        public String promote;
        public String admobBannerId;
        public String admobInterstitialId;
        public String admobNativeId;
    }

    public class Secure {
        public String secureid;
        public String keyid;
    }
}
