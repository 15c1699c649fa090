/*
 * Base for every test class here, run under Robolectric. Before each test it writes a fixed
 * ANDROID_ID and starts CatalogServer. It also empties the request, report and Appodeal call logs
 * and drops the cached API client and config, so no state carries over between tests. Helpers
 * fetch catalog pages synchronously, build the list and details activities from that data, and
 * advance the main looper while background threads finish.
 */
package com.belvarel.maps;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.appodeal.ads.Appodeal;
import com.belvarel.maps.Activities.AddonDetailsActivity;
import com.belvarel.maps.Activities.AddonsListActivity;
import com.belvarel.maps.Models.Config;
import com.belvarel.maps.Models.ListItem;
import com.belvarel.maps.Models.PaginatedResponse;
import com.belvarel.maps.host.CatalogServer;
import com.belvarel.maps.host.Device;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the catalog stand-in, a device id, and a main looper run until a condition holds. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    /**
     * The Robolectric application, set anew before each test.
     */
    protected Application app;

    @Before
    public void device() throws Exception {
        // Each test gets the application object from RuntimeEnvironment.
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        CatalogServer.start();
        CatalogServer.reports.clear();
        CatalogServer.requests.clear();
        Appodeal.calls.clear();
        // Dropping the cached client makes the next Api.Service.instance call build a fresh one
        // within the current test.
        Api.Service.instance = null;
        Config.instance = null;
    }

    /** Stops the catalog stand-in; the next test starts it again. */
    protected static void serverDown() {
        CatalogServer.stop();
    }

    /**
     * Each round advances the main looper by 50 ms of simulated time and then sleeps 10 ms of real
     * time so background threads can progress. The test fails once 15 s of real time have passed
     * without the condition holding.
     */
    protected static void pumpUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    protected static void pump(int millis) throws Exception {
        // Runs millis / 50 rounds, so pump(500) gives 10 rounds, and a value under 50 runs none.
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    protected static PaginatedResponse<ListItem.Addon> page(int page, String query) throws Exception {
        // Calls the catalog synchronously through execute() and returns the parsed body; a query
        // of null asks for the plain list.
        return Api.Service.instance(RuntimeEnvironment.getApplication()).getAddons(page, query).execute().body();
    }

    protected static ListItem.Addon addon(int id) throws Exception {
        // Walks the pages from 1 upward and returns the first addon whose id matches.
        for (int page = 1; ; page++) {
            for (ListItem.Addon addon : page(page, null).data) if (addon.id == id) return addon;
        }
    }

    /**
     * Opens the list screen with an already fetched page in the "paginated_response" extra, as the
     * launcher hands it over.
     */
    protected AddonsListActivity list(PaginatedResponse<ListItem.Addon> page) {
        return Robolectric.buildActivity(AddonsListActivity.class,
            new Intent(app, AddonsListActivity.class).putExtra("paginated_response", page)).setup().get();
    }

    /**
     * Opens the details screen with the addon passed as a Serializable extra.
     */
    protected AddonDetailsActivity details(ListItem.Addon addon) {
        return Robolectric.buildActivity(AddonDetailsActivity.class,
            new Intent(app, AddonDetailsActivity.class).putExtra("addon", addon)).setup().get();
    }

    protected static ListView listView(Activity activity) {
        // Device.find searches the whole view tree for the first view of the given class.
        return Device.find(activity.getWindow().getDecorView(), ListView.class);
    }

    /** The next activity started, past the system's permission dialogs. */
    protected Intent nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Intents whose action is Device.PERMISSIONS are skipped. The result is null once no
        // started activity is queued.
        while (intent != null && Device.PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    protected static boolean shown(Activity activity, int id) {
        // True only for VISIBLE; both INVISIBLE and GONE count as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
