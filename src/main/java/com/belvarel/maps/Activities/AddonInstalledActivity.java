/*
 * Shown after an addon has been unpacked; it offers one next step based on the ADDON_TYPE extra.
 * For type "mod" it checks whether the package named by blocklauncher_package_name has a launch
 * intent and shows either the run button or the install button for it. Any other type does the
 * same for the package named by minecraft_package_name. The four intents are built once in
 * onCreate and reused by the four button handlers.
 */
package com.belvarel.maps.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.appodeal.ads.Appodeal;
import com.belvarel.maps.Helpers.Common;
import com.belvarel.maps.Models.Config;
import com.belvarel.maps.R;

public class AddonInstalledActivity extends AppCompatActivity {

    /**
     * Launch intents are null when the package manager finds no launchable app for that package
     * name. That null check decides which button onCreate shows.
     */
    Intent intent_minecraft;
    Intent intent_market_minecraft;
    Intent intent_blocklauncher;
    Intent intent_market_blocklauncher;
    String addon_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addon_installed);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    Appodeal.setBannerViewId(R.id.appodealBannerView_1);
    Config.Ad.placeholder(this, "on_create");

        // This extra must be present, because equals() is called on it below and show_info passes
        // it on.
        addon_type = getIntent().getStringExtra("ADDON_TYPE");
        Log.i("XXX", addon_type);

        intent_minecraft = getPackageManager().getLaunchIntentForPackage(getString(R.string.minecraft_package_name));
        intent_market_minecraft = Common.getMarketIntent(this, getString(R.string.minecraft_package_name));
        intent_blocklauncher = getPackageManager().getLaunchIntentForPackage(getString(R.string.blocklauncher_package_name));
        intent_market_blocklauncher = Common.getMarketIntent(this, getString(R.string.blocklauncher_package_name));

        Button btn_install_mcpe = findViewById(R.id.btn_install_mcpe);
        Button btn_run_mcpe = findViewById(R.id.btn_run_mcpe);
        Button btn_install_blocklauncher = findViewById(R.id.btn_install_blocklauncher);
        Button btn_run_blocklauncher = findViewById(R.id.btn_run_blocklauncher);

        // Exactly one of the four buttons is made visible here. It is the install button when no
        // launch intent was found, and the run button otherwise.
        if(addon_type.equals("mod")) {
            if (intent_blocklauncher == null)
                btn_install_blocklauncher.setVisibility(View.VISIBLE);
            else
                btn_run_blocklauncher.setVisibility(View.VISIBLE);

        } else {
            if (intent_minecraft == null)
                btn_install_mcpe.setVisibility(View.VISIBLE);
            else
                btn_run_mcpe.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                // Any other item is reported as handled, with no further action.
                return true;
        }
    }

    public void show_info(View view) {
        Intent intent = new Intent(this, ShowInfoActivity.class);
        intent.putExtra("ADDON_TYPE", addon_type);
        startActivity(intent);
    }

    public void install_mcpe(View v) {
    Config.Ad.placeholder(this, "on_install_mcpe");
        this.startActivity(intent_market_minecraft);
    }

    public void run_mcpe(View v) {
    Config.Ad.placeholder(this, "on_run_mcpe");
        // Reached from the run button, which onCreate makes visible only when intent_minecraft is
        // not null.
        this.startActivity(intent_minecraft);
    }

    public void install_blocklauncher(View v) {
    Config.Ad.placeholder(this, "on_install_blocklauncher");
        this.startActivity(intent_market_blocklauncher);
    }

    public void run_blocklauncher(View v) {
    Config.Ad.placeholder(this, "on_run_blocklauncher");
        // Reached from the run button, which onCreate makes visible only when intent_blocklauncher
        // is not null.
        this.startActivity(intent_blocklauncher);
    }
}
