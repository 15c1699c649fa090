/*
 * Checks sharing the app and an addon, the rate button and the rate prompt on back, and the
 * more-apps menu item. Behaviour is set through CatalogApplication.settings (install_cnt,
 * is_rated_us) and the more-apps link before each activity is built. Started intents are read with
 * nextStarted, and the share reports are read from CatalogServer. The list screens get an empty
 * PaginatedResponse, since only the toolbar and buttons matter here.
 */
package com.belvarel.maps;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;

import com.belvarel.maps.Activities.AddonDetailsActivity;
import com.belvarel.maps.Activities.AddonsListActivity;
import com.belvarel.maps.Models.PaginatedResponse;
import com.belvarel.maps.host.CatalogServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J8 and J9: sharing, the rate button and prompt, and the more-apps item. */
public class ShareRateTest extends Harness {

    /**
     * An empty page is enough, since only the buttons and menu are used.
     */
    private AddonsListActivity list() {
        return list(new PaginatedResponse<>());
    }

    /**
     * Builds the app's store URL, with an optional referrer suffix appended as given.
     */
    private static String store(String referrer) {
        return "https://play.google.com/store/apps/details?id=fun.house.maps" + referrer;
    }

    @Test
    public void sharesTheAppAndAnAddonWithItsStoreLink() throws Exception {
        list().findViewById(R.id.fab_share).performClick();
        // The started intent is a chooser, and the real ACTION_SEND intent sits inside
        // EXTRA_INTENT.
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Maps and Mods Catalog", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text only ends with the link, since a message comes before it.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(store("")));

        AddonDetailsActivity details = details(addon(103));
        details.onOptionsItemSelected(new RoboMenuItem(R.id.share_addon));
        shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Castle on the Hill", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // The referrer is the addon title form-encoded, with spaces as "+".
        assertEquals("Look at Castle on the Hill: " + store("&referrer=Castle+on+the+Hill"), shared.getStringExtra(Intent.EXTRA_TEXT));

        // Two reports arrive, in share order, and the addon share carries id 103.
        pumpUntil(() -> CatalogServer.reports.size() == 2);
        assertEquals("SHARE_APP", CatalogServer.reports.get(0).message);
        assertEquals("SHARE_ADDON", CatalogServer.reports.get(1).message);
        assertEquals("103", CatalogServer.reports.get(1).params.get(0));
    }

    @Test
    public void afterFourInstallsTheRateButtonAndPromptOpenTheStoreUntilRated() throws Exception {
        // At 3 installs the share button is shown and back closes the list at once.
        CatalogApplication.settings.edit().putInt("install_cnt", 3).commit();
        AddonsListActivity few = list();
        assertTrue(shown(few, R.id.fab_share));
        few.onBackPressed();
        assertTrue(few.isFinishing());

        CatalogApplication.settings.edit().putInt("install_cnt", 4).commit();
        AddonsListActivity list = list();
        // At 4 installs the share button is hidden.
        assertFalse(shown(list, R.id.fab_share));
        list.findViewById(R.id.fab_rate).performClick();
        // The rate button opens the store page, and afterwards canRateUs is false.
        assertEquals(store(""), nextStarted().getDataString());
        assertFalse(CatalogApplication.canRateUs());

        // Clearing the rated flag brings back the prompt that back shows.
        CatalogApplication.settings.edit().putBoolean("is_rated_us", false).commit();
        // Each answer closes the screen, but the store must open only once.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            ActivityController<AddonsListActivity> controller = Robolectric.buildActivity(AddonsListActivity.class,
                new Intent(app, AddonsListActivity.class).putExtra("paginated_response", new PaginatedResponse<>())).setup();
            controller.get().onBackPressed();
            assertFalse(controller.get().isFinishing());
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            pump(50);
            assertTrue(controller.get().isFinishing());
        }
        // Exactly one store intent was started across both answers, and no other activity after
        // it.
        assertEquals(store(""), nextStarted().getDataString());
        assertNull(nextStarted());
        // After the prompt round, canRateUs is false again.
        assertFalse(CatalogApplication.canRateUs());
    }

    @Test
    public void moreAppsShowsOnlyWithALinkAndOpensIt() throws Exception {
        // With an empty link the all_apps item is hidden.
        CatalogApplication.setMoreAppsLink("");
        AddonsListActivity list = list();
        assertFalse(allApps(list).isVisible());

        CatalogApplication.setMoreAppsLink("market://search?q=maps");
        // Visibility follows the current link because allApps builds a fresh menu each time.
        assertTrue(allApps(list).isVisible());
        list.onOptionsItemSelected(allApps(list));
        assertEquals("market://search?q=maps", nextStarted().getDataString());
    }

    private static MenuItem allApps(AddonsListActivity activity) {
        // A new MenuBuilder lets onCreateOptionsMenu be run and inspected outside the toolbar.
        android.support.v7.view.menu.MenuBuilder menu = new android.support.v7.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.all_apps);
    }
}
