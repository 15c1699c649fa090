/*
 * Drives LoadingScreenActivity from the permission request to opening the list. The answer helper
 * hands the permission dialog result back as the system would. The launch helper denies once while
 * a rationale may be shown, checks that the request comes back, then grants. The tests wait for
 * the config to reach Appodeal, for the screen to finish and for AddonsListActivity to start with
 * page 1. Other tests cover a final denial and a server that is down.
 */
package com.belvarel.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.appodeal.ads.Appodeal;
import com.belvarel.maps.Activities.AddonsListActivity;
import com.belvarel.maps.Activities.LoadingScreenActivity;
import com.belvarel.maps.Models.PaginatedResponse;
import com.belvarel.maps.host.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher asks for permissions, fetches the initial request, applies the config and opens the list. */
public class StartTest extends Harness {

    /** The user's answer in the permission dialog, handed back as the system hands it. */
    private void answer(LoadingScreenActivity activity, int result) {
        // Takes the pending permission dialog intent, which carries the permission names in
        // Device.PERMISSIONS_NAMES.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra(Device.PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every permission gets the same answer.
        Arrays.fill(results, result);
        // A grant is also recorded on the shadow application, so later permission checks pass.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(names);
        // The result extras are the names plus the REQUEST_PERMISSIONS_RESULTS array, the same
        // shape the system returns.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
            .putExtra(Device.PERMISSIONS_NAMES, names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    private LoadingScreenActivity launch() {
        LoadingScreenActivity activity = Robolectric.buildActivity(LoadingScreenActivity.class).setup().get();
        // a denied permission brings the request back while the system can still ask for it
        for (String permission : shadowOf(activity).getLastRequestedPermission().requestedPermissions) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        answer(activity, PackageManager.PERMISSION_DENIED);
        // After the denial, all 7 permissions are requested again.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        return activity;
    }

    @Test
    public void opensTheListWithPageOneAndAppliesTheConfig() throws Exception {
        final LoadingScreenActivity activity = launch();
        // The initialize call carries the key from the config that the server returned.
        pumpUntil(() -> Appodeal.calls.contains("initialize stand-in-app-key 647 false"));
        // nothing opens before start_delay
        assertNull(nextStarted());
        // The screen finishes once it has opened the list.
        pumpUntil(activity::isFinishing);

        Intent intent = nextStarted();
        assertEquals(AddonsListActivity.class.getName(), intent.getComponent().getClassName());
        PaginatedResponse<?> page = (PaginatedResponse<?>) intent.getSerializableExtra("paginated_response");
        // The list receives page 1 with 10 addons in the "paginated_response" extra.
        assertEquals(1, page.current_page.intValue());
        assertEquals(10, page.data.size());
        assertTrue(Appodeal.calls.contains("setTesting true"));
        assertTrue(Appodeal.calls.contains("setNativeAdType NoVideo"));
        assertTrue(Appodeal.calls.contains("disableNetwork facebook"));
        // The more-apps link is taken from the config.
        assertEquals("market://search?q=maps%20and%20mods", CatalogApplication.getMoreAppsLink());
    }

    @Test
    public void permissionsDeniedForGoodStillOpenTheList() throws Exception {
        // No rationale flag is set, so a denial counts as final and the list still opens.
        LoadingScreenActivity activity = Robolectric.buildActivity(LoadingScreenActivity.class).setup().get();
        answer(activity, PackageManager.PERMISSION_DENIED);
        pumpUntil(activity::isFinishing);
        assertEquals(AddonsListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFailedRequestShowsConnectionFailedAndOkClosesTheScreen() throws Exception {
        // The server is down before launch, so the initial request fails.
        serverDown();
        final LoadingScreenActivity activity = launch();
        pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.connection_failed), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        pump(50);
        assertTrue(activity.isFinishing());
        // The failure path closes the screen without opening the list.
        assertNull(nextStarted());
    }
}
