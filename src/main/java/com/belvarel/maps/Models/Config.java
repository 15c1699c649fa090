/*
 * Holds the app's remote settings and applies them. ConfigResponseCallback stores a fetched Config
 * in the static instance, initMetrica and initAppodeal start the analytics and ad SDKs from its
 * keys, and Ad.placeholder looks up the ad situations set for an activity and a named spot and
 * shows ads from them. placeholder reads only the static instance, so it does nothing until a
 * response has set it. Failures in placeholder and in fetching are sent to Sentry rather than
 * thrown.
 */
package com.belvarel.maps.Models;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.Native;
import com.appodeal.ads.utils.Log;
import com.belvarel.maps.CatalogApplication;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.sentry.core.Sentry;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Config {
    public Integer start_delay = 0;
    String metrica_key = null;
    public String more_apps_link = null;

    String appodeal_key = null;
    /**
     * Each network name listed here is disabled in Appodeal and logged before initialization.
     */
    ArrayList<String> appodeal_disabled_networks = new ArrayList<>();
    public Boolean appodeal_testing = false;

    // Bit mask of Appodeal ad types passed to Appodeal.initialize
    Integer appodeal_types = 647;

    Boolean appodeal_native_disable_video = false;

    ArrayList<Ad> ads;

    public Boolean appodeal_show_test_activity = false;
    public Boolean gdpr_consent = false;

    /**
     * Shared current config. The callbacks in this document set it, and placeholder reads it.
     */
    static public Config instance;

    /**
     * Does nothing when the key is null or empty. Otherwise it activates Metrica with the
     * application context and turns on automatic activity tracking for the whole application.
     */
    public void initMetrica(Activity activity) {
        if (metrica_key != null && !metrica_key.isEmpty()) {
            YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(metrica_key).build();
            YandexMetrica.activate(activity.getApplicationContext(), config);
            YandexMetrica.enableActivityAutoTracking(activity.getApplication());
        }
    }

    public void initAppodeal(Activity activity) {
        // A null or empty key skips Appodeal entirely, including the testing, video and network
        // settings below.
        if (appodeal_key != null && !appodeal_key.isEmpty()) {
            if (appodeal_testing) {
                Appodeal.setTesting(true);
                Appodeal.setLogLevel(Log.LogLevel.debug);
            }

            if (appodeal_native_disable_video) {
                Appodeal.setNativeAdType(Native.NativeAdType.NoVideo);
            }

            for (String network: appodeal_disabled_networks) {
                Appodeal.disableNetwork(activity, network);
                CatalogApplication.log("DISABLE_NETWORK", network);
            }

            // The testing, native-video and disabled-network settings are applied before this
            // call, so they are in place when it runs. gdpr_consent is passed as the consent flag.
            Appodeal.initialize(
                    activity,
                    appodeal_key,
                    appodeal_types.intValue(),
                    gdpr_consent
            );
        }
    }

    /**
     * One entry per activity, matched against the activity's simple class name. Its situations are
     * the named ad spots inside that activity.
     */
    public static class Ad {
        String activity;
        /**
         * With the defaults, a situation always passes the draw, skips pre-caching, shows without
         * checks and shows at once. A situation whose show is false only pre-caches.
         */
        static class Situation {
            Integer ad_type;
            String hash;
            String name;
            Double probability = 1d;
            Integer cache = 0;
            Boolean show = true;
            Boolean check_is_loaded = false;
            Boolean check_can_show = false;
            Integer delay = 0;
        }
        ArrayList<Situation> situations;

        /**
         * Returns true when at least one matching situation passed its probability draw with show
         * set, even if the ad was then not shown because a check failed. Returns false when no
         * config is loaded or nothing matched.
         */
        static public boolean placeholder(Activity activity, String name) {
            String activity_name = activity.getClass().getSimpleName();
            boolean invoked = false;

            try {
                CatalogApplication.log("AD_PLACEHOLDER", activity_name + ": " + name);

                if (instance == null) {
                    return false;
                }

                // The loops don't stop at the first match. Every Ad entry for this activity and
                // every situation with this name is processed, so duplicate entries can cache or
                // show more than once.
                for (Config.Ad ad : instance.ads) {
                    if (!ad.activity.equals(activity_name)) continue;

                    for (final Situation situation : ad.situations) {
                        if (!situation.name.equals(name)) continue;

                        CatalogApplication.log("AD_SITUATION: FOUND", "ad_type: " + situation.ad_type + ", probability: " + situation.probability + ", cache: " + situation.cache);

                        // Math.random() returns a value in [0, 1). So probability 1 always wins, 0
                        // never does, and 0.25 wins about one call in four.
                        if (Math.random() < situation.probability) {
                            if (situation.cache > 0) {
                                Appodeal.cache(activity, situation.ad_type, situation.cache);
                            }

                            CatalogApplication.log("AD_SITUATION: probability won", "ad_type: " + situation.ad_type + ", probability: " + situation.probability + ", cache: " + situation.cache + ", show: " + situation.show);
                            if (situation.ad_type == 4 || situation.ad_type == 8 || situation.ad_type == 16) {

                            } else {

                            }

                            if (situation.show) {
                                // A check that is turned off counts as passed; otherwise the SDK
                                // must report the placement showable or the type loaded. Both are
                                // evaluated now, before any delay, so a delayed show acts on the
                                // answer from scheduling time.
                                final Boolean canShowA = !situation.check_can_show || Appodeal.canShow(situation.ad_type, situation.hash);
                                final Boolean canShowB = !situation.check_is_loaded || situation.check_is_loaded && Appodeal.isLoaded(situation.ad_type);
                                final Boolean canShow = canShowA && canShowB;

                                CatalogApplication.log("AD_SITUATION: probability won, loaded", "ad_type: " + situation.ad_type + ", probability: " + situation.probability + ", cache: " + situation.cache + ", canShowA: " + canShowA.toString() + ", canShowB: " + canShowB.toString());

                                // The delay is in milliseconds, because it is passed straight to
                                // Timer.schedule. Each delayed show creates its own Timer thread,
                                // so the show is posted back to the UI thread. The timer is
                                // cancelled when it fires, which ends that thread.
                                if (situation.delay > 0) {
                                    final Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        public void run() {
                                            timer.cancel();
                                            if (canShow) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Appodeal.show(activity, situation.ad_type, situation.hash);
                                                    }
                                                });
                                            } else {
                                                CatalogApplication.log("AD_SITUATION: can show == false", "ad_type: " + situation.ad_type + ", probability: " + situation.probability + ", cache: " + situation.cache);
                                            }
                                        }
                                    }, situation.delay);
                                } else {
                                    if (canShow) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Appodeal.show(activity, situation.ad_type, situation.hash);
                                            }
                                        });
                                    } else {
                                        CatalogApplication.log("AD_SITUATION: can show == false", "ad_type: " + situation.ad_type + ", probability: " + situation.probability + ", cache: " + situation.cache);
                                    }
                                }

                                // Set whenever show is true, even when canShow was false and
                                // nothing was displayed.
                                invoked = true;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception during the lookup is sent to Sentry, and the flag as set so far is
                // returned.
                Sentry.captureException(ex);
                ex.printStackTrace();
            }

            return invoked;
        }
    }

    /**
     * Raw Retrofit callback that replaces Config.instance with the body of a 200 response that has
     * a body. Any other response, or a failure, keeps the previous instance, which can still be
     * null. onComplete is called in every case with whatever instance is current.
     */
    abstract static public class ConfigResponseCallback implements Callback {

        abstract public void onComplete(Config config);

        @Override
        public void onResponse(Call call, Response response) {
            if (response.code() == 200 & response.body() != null) {
                Config.instance = (Config) response.body();
            }

            onComplete(Config.instance);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            Sentry.captureException(t);
            onComplete(Config.instance);
        }
    }
}
