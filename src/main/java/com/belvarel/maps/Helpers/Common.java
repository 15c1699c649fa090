/*
 * Builds Google Play links for a package: a details link with a referrer added, and a view intent
 * that uses the market prefix when a launch intent exists for the market package and the details
 * prefix otherwise.
 */
package com.belvarel.maps.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belvarel.maps.R;

public class Common
{
    public static String getMarketLink (Activity activity, String packageName, String referrer)
    {
        return activity.getString(R.string.google_play_details_prefix) + packageName + "&referrer=" + referrer;
    }

    public static Intent getMarketIntent (Activity activity, String packageName)
    {
        if (activity.getPackageManager().getLaunchIntentForPackage("com.google.market") == null)
            return new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.google_play_details_prefix) + packageName));
        else
            return new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.google_play_market_prefix) + packageName));
    }
}
