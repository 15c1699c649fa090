/*
 * Checks what AddonInstalledActivity offers after an install and which help text ShowInfoActivity
 * shows. Button visibility depends on the addon type and on which packages Device.installed has
 * registered. Taps are followed through nextStarted, which reads the intents the activities sent.
 */
package com.belvarel.maps;

import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.belvarel.maps.Activities.AddonInstalledActivity;
import com.belvarel.maps.Activities.ShowInfoActivity;
import com.belvarel.maps.host.Device;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J6 and J7: the installed screen's buttons, and the help text. */
public class AfterInstallTest extends Harness {

    /**
     * Builds and resumes the installed screen for the given ADDON_TYPE.
     */
    private AddonInstalledActivity installed(String type) {
        return Robolectric.buildActivity(AddonInstalledActivity.class,
            new Intent(app, AddonInstalledActivity.class).putExtra("ADDON_TYPE", type)).setup().get();
    }

    @Test
    public void aModOffersBlockLauncherAndAMapMinecraftToInstallOrRun() throws Exception {
        AddonInstalledActivity mod = installed("mod");
        // With neither launcher package installed, a mod offers only the BlockLauncher install
        // button.
        assertTrue(shown(mod, R.id.btn_install_blocklauncher));
        assertFalse(shown(mod, R.id.btn_run_blocklauncher) || shown(mod, R.id.btn_install_mcpe) || shown(mod, R.id.btn_run_mcpe));
        mod.findViewById(R.id.btn_install_blocklauncher).performClick();
        // The install button opens the store page built from the google_play_details_prefix string
        // and the launcher's package name.
        assertEquals(app.getString(R.string.google_play_details_prefix) + "net.zhuoweizhang.mcpelauncher", nextStarted().getDataString());

        // Registering the game package switches the map screen from install to run.
        Device.installed(app, "com.mojang.minecraftpe");
        AddonInstalledActivity map = installed("map");
        assertTrue(shown(map, R.id.btn_run_mcpe));
        assertFalse(shown(map, R.id.btn_install_mcpe) || shown(map, R.id.btn_install_blocklauncher));
        map.findViewById(R.id.btn_run_mcpe).performClick();
        assertEquals("com.mojang.minecraftpe", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void helpIsTheMapTextForAMapAndTheGeneralTextOtherwise() throws Exception {
        // The show_info button starts ShowInfoActivity. Its intent is reused below, with
        // ADDON_TYPE overwritten on each pass.
        installed("map").findViewById(R.id.show_info).performClick();
        Intent info = nextStarted();
        assertEquals(ShowInfoActivity.class.getName(), info.getComponent().getClassName());
        String[] types = {"map", "mod"};
        // Indexes pair up with types: "map" expects help_text_map and "mod" expects the general
        // help_text.
        int[] texts = {R.string.help_text_map, R.string.help_text};
        for (int i = 0; i < 2; i++) {
            ShowInfoActivity activity = Robolectric.buildActivity(ShowInfoActivity.class, info.putExtra("ADDON_TYPE", types[i])).setup().get();
            // The TextView holds parsed HTML, so the expected string goes through the same
            // Html.fromHtml call before the plain texts are compared.
            assertEquals(Html.fromHtml(app.getString(texts[i]), Html.FROM_HTML_MODE_LEGACY).toString(),
                ((TextView) activity.findViewById(R.id.tv_help_text)).getText().toString());
        }
    }
}
