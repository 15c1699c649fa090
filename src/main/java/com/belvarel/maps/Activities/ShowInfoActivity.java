/*
 * Shows HTML help text in a scrolling screen, choosing the map version when the intent's
 * ADDON_TYPE is "map" and the general text otherwise, with an Up button that acts as Back.
 */
package com.belvarel.maps.Activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.belvarel.maps.Models.Config;
import com.belvarel.maps.R;

public class ShowInfoActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate (bundle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // ADDON_TYPE must be present, because type.equals below throws on a null value.
        String type = getIntent().getStringExtra("ADDON_TYPE");
        Log.i("XXX", type);
        int helpTextRes = R.string.help_text;
        if (type.equals("map")) {
            helpTextRes = R.string.help_text_map;
        }


        Spanned htmlTextSource;
        // FROM_HTML_MODE_LEGACY exists only from API 24 (N); older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlTextSource = Html.fromHtml(this.getString(helpTextRes), Html.FROM_HTML_MODE_LEGACY);
        } else {
            htmlTextSource = Html.fromHtml(this.getString(helpTextRes));
        }

        setContentView (R.layout.activity_show_info);
        ((TextView)findViewById(R.id.tv_help_text)).setText(htmlTextSource);
        Config.Ad.placeholder(this, "on_create");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId())
        {
            // Up behaves like Back, so the user returns to whichever screen opened this one rather
            // than to a fixed parent.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        // Every other menu item is also reported as handled.
        return true;
    }
}
