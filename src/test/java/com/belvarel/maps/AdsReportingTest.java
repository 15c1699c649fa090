/*
 * Checks three areas: how Config.Ad.placeholder applies the ad rules parsed from JSON, how
 * Config.initAppodeal starts the ad SDK, and how feedback reports and a broadcast to MyReceiver
 * behave. Appodeal.calls records each SDK call as a string, so the assertions compare both which
 * calls were made and their order. Work that finishes later on the main looper is waited for with
 * pump or pumpUntil from Harness. Harness also clears the call log, the server's reports and
 * Config.instance before each test.
 */
package com.belvarel.maps;

import android.content.Intent;
import android.util.Pair;

import com.appodeal.ads.Appodeal;
import com.belvarel.maps.Activities.ShowInfoActivity;
import com.belvarel.maps.Models.Config;
import com.belvarel.maps.Receivers.MyReceiver;
import com.belvarel.maps.host.CatalogServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J10, J11 and J12: ad rules from the config, reports to the API, and the broadcast receiver. */
public class AdsReportingTest extends Harness {

    /**
     * Creates and resumes a ShowInfoActivity with ADDON_TYPE "mod", so the ad calls have a started
     * activity to act on.
     */
    private ShowInfoActivity activity() {
        return Robolectric.buildActivity(ShowInfoActivity.class,
            new Intent(app, ShowInfoActivity.class).putExtra("ADDON_TYPE", "mod")).setup().get();
    }

    @Test
    public void placeholderRunsEveryMatchingSituationByItsRules() throws Exception {
        ShowInfoActivity activity = activity();
        // Only the ShowInfoActivity situations named "tap" may run: the AddonsListActivity entry
        // and the one named "other" must be filtered out. Probability 0 must suppress its
        // situation. The check_is_loaded situation must stop at its isLoaded query, and delay 300
        // must postpone its show.
        Config.instance = new Gson().fromJson("{ads: ["
            + "{activity: 'AddonsListActivity', situations: [{name: 'tap', ad_type: 1, hash: 'other-activity'}]},"
            + "{activity: 'ShowInfoActivity', situations: ["
            + "  {name: 'tap', ad_type: 3, hash: 'now', cache: 2},"
            + "  {name: 'tap', ad_type: 4, hash: 'never', probability: 0},"
            + "  {name: 'tap', ad_type: 8, hash: 'not-loaded', check_is_loaded: true},"
            + "  {name: 'tap', ad_type: 16, hash: 'later', delay: 300},"
            + "  {name: 'other', ad_type: 32, hash: 'other-name'}]}]}", Config.class);
        // Cleared after the activity is built, so only the calls made by placeholder are compared.
        Appodeal.calls.clear();

        // Returns true because situations named "tap" exist for this activity; an unknown name or
        // a missing config returns false further down.
        assertTrue(Config.Ad.placeholder(activity, "tap"));
        // The immediate calls come in config order: the cache request with count 2 precedes its
        // show, and the check_is_loaded situation only asks isLoaded.
        assertEquals(Arrays.asList("cache 3 2", "show 3 now", "isLoaded 8"), Appodeal.calls);
        // The delayed show appears only once the main looper has run past its 300 ms delay.
        pumpUntil(() -> Appodeal.calls.contains("show 16 later"));
        // Four calls in all: three immediate ones plus the delayed show, so the filtered and
        // zero-probability situations added nothing.
        assertEquals(4, Appodeal.calls.size());

        assertFalse(Config.Ad.placeholder(activity, "missing"));
        Config.instance = null;
        // With no config at all, placeholder reports false rather than failing.
        assertFalse(Config.Ad.placeholder(activity, "tap"));
    }

    @Test
    public void initAppodealNeedsAKey() throws Exception {
        // An empty key must block both initialize and setTesting, even with testing switched on.
        new Gson().fromJson("{appodeal_key: '', appodeal_testing: true}", Config.class).initAppodeal(activity());
        assertTrue(Appodeal.calls.toString(), Appodeal.calls.stream().noneMatch(call -> call.startsWith("init") || call.startsWith("setTesting")));
        // a config without disabled networks still initializes
        new Gson().fromJson("{appodeal_key: 'key'}", Config.class).initAppodeal(activity());
        // A config without a disabled-network list still reaches initialize with the key given in
        // the JSON.
        assertTrue(Appodeal.calls.toString(), Appodeal.calls.contains("initialize key 647 false"));
    }

    @Test
    public void feedbackPostsTheMessageParamsAndHeaders() throws Exception {
        // the client is made before the consent changes
        Api.Service.instance(app);
        // The consent is saved after the client exists, yet the report below carries
        // X-GDPR-CONSENT "true", so the header must be read when the request is sent.
        CatalogApplication.saveResultGDPR(app, true);
        CatalogApplication.feedback("MESSAGE", "one", "two");
        // Metrica is not activated: its calls must not fail the app
        CatalogApplication.logEventAppmetrica("event", new Pair<>("key", "value"));
        CatalogApplication.logErrorAppmetrica("error", new RuntimeException("reported"));
        // Exactly one report arrives, so the Metrica calls posted nothing to the server.
        pumpUntil(() -> CatalogServer.reports.size() == 1);

        CatalogServer.Report report = CatalogServer.reports.get(0);
        assertEquals("MESSAGE", report.message);
        assertEquals(Arrays.asList("one", "two"), report.params);
        // "test-device" is the ANDROID_ID that Harness writes before each test.
        assertEquals("test-device", report.headers.get("X-UUID"));
        assertEquals("true", report.headers.get("X-GDPR-CONSENT"));
        assertEquals("fun.house.maps", report.headers.get("X-BUNDLE"));
        assertEquals("11", report.headers.get("X-VERSION"));
        assertEquals("2.5.11", report.headers.get("X-VERSION-NAME"));
        assertEquals("stand-in", report.headers.get("X-APPODEAL-SDK"));
        // These values depend on the emulated device, so only their presence is checked.
        assertTrue(report.headers.keySet().containsAll(Arrays.asList("X-LOCALE", "X-DEVICE", "X-MODEL", "X-PRODUCT")));
    }

    @Test
    public void anyBroadcastStartsTheCatalogLauncherInANewTask() throws Exception {
        // The explicit class name routes the broadcast to MyReceiver whatever its action, here
        // "anything".
        app.sendBroadcast(new Intent("anything").setClassName(app, MyReceiver.class.getName()));
        pump(50);
        Intent started = nextStarted();
        assertEquals("top.fifty.ntappscat", started.getComponent().getPackageName());
        assertEquals("top.fifty.ntappscat.Activities.LoadingScreenActivity", started.getComponent().getClassName());
        // The flags must be exactly FLAG_ACTIVITY_NEW_TASK, which Android requires to start an
        // activity from a non-activity context such as a receiver.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }
}
