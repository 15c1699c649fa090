/*
 * Drives AddonDetailsActivity from the details shown to the end of an install. Addons are fetched
 * from CatalogServer through Harness.addon, and a tap on the install button runs the download and
 * unzip off the main thread. The install helper then pumps the looper until the screen either
 * finishes (success) or shows a toast (failure). The assertions check the folders under
 * FileHelper, the cached archive, the install_cnt setting, the reports posted to the server and
 * the toasts for each failure path.
 */
package com.belvarel.maps;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.belvarel.maps.Activities.AddonDetailsActivity;
import com.belvarel.maps.Activities.AddonInstalledActivity;
import com.belvarel.maps.Helpers.FileHelper;
import com.belvarel.maps.Models.Config;
import com.belvarel.maps.Models.ListItem;
import com.belvarel.maps.host.CatalogServer;
import com.daimajia.slider.library.SliderLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J4 and J5: the details screen, and the install: download, unzip, installed screen. */
public class DetailsTest extends Harness {

    /**
     * Reads the text of a TextView on the details screen.
     */
    private static String text(AddonDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOneSlidePerImageWithParallaxAndBackRunsTheAdHook() throws Exception {
        // The config from stubs/config.json supplies the on_back_pressed ad rule that the back
        // press below triggers.
        Config.instance = new Gson().fromJson(new FileReader("stubs/config.json"), Config.class);
        ListItem.Addon addon = addon(103);
        AddonDetailsActivity activity = details(addon);

        SliderLayout slider = activity.findViewById(R.id.slider);
        assertEquals(3, addon.images.size());
        // The pager indicator holds one child per image, three for addon 103.
        assertEquals(3, slider.getPagerIndicator().getChildCount());
        assertEquals("Castle on the Hill", text(activity, R.id.show_list_item_activity_title));
        // The description is looked up under the title's parent view, the content block that holds
        // both.
        View content = (View) activity.findViewById(R.id.show_list_item_activity_title).getParent();
        assertEquals(addon.description, ((TextView) content.findViewById(R.id.description)).getText().toString());

        // A scroll offset of 101 gives a translation of 50, so the slider moves at half the scroll
        // rate with the fraction dropped.
        activity.onScrollChanged(101, false, false);
        assertEquals(50f, slider.getTranslationY(), 0f);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // the on_back_pressed rule asks canShow at once; its show would wait 500 ms, and the stand-in says no
        assertTrue(Appodeal.calls.contains("canShow 3 back"));
        // Runs 700 ms of looper time, past the rule's 500 ms delay, to show that the refused
        // canShow prevents the show.
        pump(700);
        assertFalse(Appodeal.calls.contains("show 3 back"));
    }

    /**
     * Taps install and waits for either outcome: success finishes the activity, and any error
     * leaves a toast instead.
     */
    private AddonDetailsActivity install(ListItem.Addon addon) throws Exception {
        final AddonDetailsActivity activity = details(addon);
        activity.findViewById(R.id.install).performClick();
        pumpUntil(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void installsAMapIntoTheMapsFolderAndAModIntoTheModsFolder() throws Exception {
        // Addon 101 is a map and 102 is a mod, so both target folders are exercised.
        for (int id : new int[] {101, 102}) {
            ListItem.Addon addon = addon(id);
            AddonDetailsActivity activity = install(addon);
            assertTrue(activity.isFinishing());
            Intent installed = nextStarted();
            assertEquals(AddonInstalledActivity.class.getName(), installed.getComponent().getClassName());
            assertEquals(addon.type, installed.getStringExtra("ADDON_TYPE"));
            // Once the archive is unpacked, its cached copy is deleted.
            assertFalse(new File(addon.files.get(0).cachedFilePath).exists());
        }
        assertTrue(new File(FileHelper.DIRECTORY_MAPS, "sky-islands-survival/levelname.txt").isFile());
        assertTrue(new File(FileHelper.DIRECTORY_MODS, "lucky-blocks-mod/lucky-blocks-mod.js").isFile());
        // Each successful install adds one to install_cnt, giving 2 after both.
        assertEquals(2, CatalogApplication.settings.getInt("install_cnt", 0));
        // Two reports arrive, and the one for addon 102 reports INSTALL_ADDON with its id as the
        // first param.
        pumpUntil(() -> CatalogServer.reports.size() == 2);
        assertEquals("INSTALL_ADDON", CatalogServer.reports.get(1).message);
        assertEquals("102", CatalogServer.reports.get(1).params.get(0));
    }

    @Test
    public void anHttpErrorShowsTheStatus() throws Exception {
        ListItem.Addon addon = addon(101);
        // Points the download at an id the server answers with HTTP 404.
        addon.files.get(0).url = System.getProperty("catalog.api.url") + "download/999";
        AddonDetailsActivity activity = install(addon);
        // The toast joins downloading_error, ": " and the HTTP status line from the connection.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.downloading_error) + ": Server returned HTTP 404 Not Found"));
        // On a failed download the details screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anArchiveEntryOutsideTheFolderIsRefused() throws Exception {
        ListItem.Addon addon = addon(104);
        // an archive of that name in the cache counts as downloaded
        File cached = new File(app.getCacheDir(), "more-furniture-mod.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cached))) {
            // The "../" entry would resolve outside the mods folder, so the unzip must refuse it.
            zip.putNextEntry(new ZipEntry("../escaped.js"));
            zip.write(1);
        }
        install(addon);
        assertEquals(app.getString(R.string.installing_error), ShadowToast.getTextOfLatestToast());
        // Nothing may be written into the parent of the mods folder.
        assertFalse(new File(new File(FileHelper.DIRECTORY_MODS).getParentFile(), "escaped.js").exists());
        // The cached archive is removed after the failed unzip as well.
        assertFalse(cached.exists());
        pumpUntil(() -> CatalogServer.reports.size() == 1);
        // The refusal is reported as UNZIP_FAILED.
        assertEquals("UNZIP_FAILED", CatalogServer.reports.get(0).message);
        assertEquals("1040", CatalogServer.reports.get(0).params.get(0));
    }

    @Test
    public void cancellingTheDownloadInterruptsIt() throws Exception {
        AddonDetailsActivity activity = details(addon(101));
        activity.findViewById(R.id.install).performClick();
        // Cancelling the progress dialog must interrupt the running download.
        ShadowDialog.getLatestDialog().cancel();
        pump(500);
        assertEquals(app.getString(R.string.downloading_interrupted), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The wake lock taken for the download is released once it is interrupted.
        pumpUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
