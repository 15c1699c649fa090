/*
 * Application subclass that keeps process-wide state in statics. onCreate sets the preferences and
 * context that the static helpers read, so the helpers work only after it has run. It counts addon
 * installs to decide when to ask for a rating and stores a link for other apps. It sends feedback
 * to the backend through Api on a background task and reports errors and events to AppMetrica,
 * with Sentry catching failures. The GDPR result is kept in a separate "appodeal" preferences
 * file, which Api reads for its consent header.
 */
package com.belvarel.maps;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.util.Pair;

import com.belvarel.maps.Models.ListItem;
import com.yandex.metrica.YandexMetrica;

import io.sentry.core.Sentry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CatalogApplication extends Application {

    public static SharedPreferences settings;
    static String LOG_PREFIX = "MCPEDL: ";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes in secondary dex files load
        // before any app code needs them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        CatalogApplication.context = getApplicationContext();
    }

    public static void log(String tag, String message) {
        Log.d(LOG_PREFIX + tag, message);
    }

    public static void logInstalled(ListItem.Addon addon) {
        // The count is read before the increment, so feedback reports the old value; the first
        // install sends "user_install_cnt 0".
        int cnt = settings.getInt("install_cnt", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("install_cnt", cnt + 1);
        editor.commit();

        CatalogApplication.feedback("INSTALL_ADDON", String.valueOf(addon.id), "user_install_cnt " + String.valueOf(cnt));
    }

    public static boolean canRateUs() {
        // Becomes true from the fourth install on (four logInstalled calls give 4 > 3) and stays
        // true until setRatedUs is called.
        return settings.getInt("install_cnt", 0) > 3 && !settings.getBoolean("is_rated_us", false);
    }

    public static void setRatedUs() {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_rated_us", true);
        editor.commit();
    }

    public static void setMoreAppsLink(String link) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("more_apps_link", link);
        editor.commit();
    }

    public static String getMoreAppsLink() {
        // Returns an empty string until setMoreAppsLink has stored a link.
        return settings.getString("more_apps_link", "");
    }

    public static void startMoreAppsIntent(Context packageContext) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(CatalogApplication.getMoreAppsLink()));
        packageContext.startActivity(browse);
    }

    public static Context getAppContext() {
        return CatalogApplication.context;
    }

    /**
     * The request runs on an AsyncTask worker, because execute() blocks there and the main thread
     * is not held up. Any failure goes to Sentry and is otherwise dropped, and callers get no
     * result.
     */
    public static void feedback(final String message, final String... params) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Passing the application context means the X-UUID and consent headers are
                    // included once onCreate has run.
                    Api.Service.instance(getAppContext()).postInform(message, new ArrayList<>(Arrays.asList(params))).execute();
                } catch (Exception e) {
                    Sentry.captureException(e);
                }
                return null;
            }
        };
        task.execute();
    }

    public static void logErrorAppmetrica(String message, Throwable throwable) {
        try {
            YandexMetrica.reportError(message, throwable);
        } catch (Exception e) {
            Sentry.captureException(e);
        }
    }


    public static void logEventAppmetrica(String event, Pair<?, ?>... pairs) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            for (int i = 0; i < pairs.length; i++) {
                // A later pair whose key has the same text overwrites an earlier one. A null key
                // throws, and the catch below sends that to Sentry.
                map.put(pairs[i].first.toString(), pairs[i].second);
            }
            YandexMetrica.reportEvent(event, map);
        } catch (Exception e) {
            Sentry.captureException(e);
        }
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label is not a resource, so the raw nonLocalizedLabel is used
        // instead.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    private static final String RESULT_GDPR = "result_gdpr";

    private static Context context;

    public static boolean wasConsentShowing(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appodeal", Context.MODE_PRIVATE);
        // This is true once any result has been saved, even false, so it tells "never asked" apart
        // from "declined".
        return prefs.contains(RESULT_GDPR);
    }

    public static boolean getResultGDPR(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appodeal", Context.MODE_PRIVATE);
        return prefs.getBoolean(RESULT_GDPR, false);
    }

    public static void saveResultGDPR(Context context, boolean value) {
        // apply writes in the background, unlike the commit calls used for the other preferences.
        context.getSharedPreferences("appodeal", Context.MODE_PRIVATE).edit().putBoolean(RESULT_GDPR, value).apply();
    }
}
