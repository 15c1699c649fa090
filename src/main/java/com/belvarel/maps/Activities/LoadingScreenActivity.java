/*
 * Shows a splash screen while the app gets ready to open the addon list. It first makes sure every
 * listed permission is granted, or permanently denied, and only then sends the initial request.
 * When that request completes, it starts the analytics and ad SDKs from the returned config and
 * stores the returned response in paginated_response. After the configured start delay it hands
 * that response to AddonsListActivity and closes itself. A failed request is reported and a
 * message is shown, with no retry.
 */
package com.belvarel.maps.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.belvarel.maps.Api;
import com.belvarel.maps.CatalogApplication;
import com.belvarel.maps.Helpers.InitialContent;
import com.belvarel.maps.Helpers.UI;
import com.belvarel.maps.Models.Config;
import com.belvarel.maps.Models.InitialRequest;
import com.belvarel.maps.Models.ListItem;
import com.belvarel.maps.Models.PaginatedResponse;
import com.belvarel.maps.R;

import io.sentry.core.Sentry;

import retrofit2.Call;

public class LoadingScreenActivity extends Activity
{
    /**
     * List data passed on to AddonsListActivity; onCreate sets it from InitialContent.init(), and
     * the request callback replaces it with the server response.
     */
    PaginatedResponse<ListItem.Addon> paginated_response;
    /**
     * When any one of these is missing, the whole array is requested together.
     */
    String[] permissions = new String[] {
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.WAKE_LOCK,
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // When a permission is missing, this only shows the system dialog, and start() runs later
        // from onRequestPermissionsResult.
        checkPermissionsAndStart();
        paginated_response = InitialContent.init();
    }

    private void start()
    {
        // Inside the callback, the unqualified config and paginated_response resolve to the
        // callback's own members, not to this activity's.
        Api.Service.instance(this).getInitialRequest().enqueue(new InitialRequest.InitialRequestCallback<ListItem.Addon>() {
            @Override
            public void onComplete()
            {
                // Metrica and Appodeal each start inside their own try block, so a failure in one
                // is reported but does not stop the other or the move to the list.
                try {
                    config.initMetrica(LoadingScreenActivity.this);
                } catch (Exception e){
                    Sentry.captureException(e);
                    CatalogApplication
                        .feedback("this.config.initMetrica", e.getMessage());
                }

                try {
                    config.initAppodeal(LoadingScreenActivity.this);
                } catch (Exception e){
                    Sentry.captureException(e);
                    CatalogApplication.feedback("this.config.initAppodeal", e.getMessage());
                    CatalogApplication.logErrorAppmetrica("this.config.initAppodeal", e);
                }

                // The qualified name is needed to copy the callback's response into the activity
                // field that dataLoaded() passes on.
                LoadingScreenActivity.this.paginated_response = paginated_response;
                CatalogApplication.setMoreAppsLink(config.more_apps_link);
                dataLoaded();
            }

            @Override
            public void onFailure(Call call, Throwable t)
            {
                // Nothing calls start() again here, so the splash screen stays on the message
                // until the user acts.
                Sentry.captureException(t);
                UI.showMessage(
                    LoadingScreenActivity.this,
                    getResources().getString(R.string.error),
                    getResources().getString(R.string.connection_failed),
                    true
                );
            }
        });
    }

    private void dataLoaded()
    {
        Config.Ad.placeholder(this, "data_loaded");
        // The list opens after Config.instance.start_delay milliseconds, and finish() then takes
        // the splash screen off the back stack so Back does not return to it.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                Intent intent = new Intent(LoadingScreenActivity.this, AddonsListActivity.class);
                intent.putExtra("paginated_response", paginated_response);
                startActivity(intent);
                finish();
            }
        }, Config.instance.start_delay.intValue());
    }

    private void checkPermissionsAndStart ()
    {
        // Stops at the first missing permission and requests them all with request code 1; start()
        // runs only when every permission is already granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){

                ActivityCompat.requestPermissions(
                    this,
                    permissions,
                    1
                );

                return;
            }
        }
        start ();
    }

    /**
     * This re-checks, so a denied permission brings the request dialog back instead of continuing.
     * A permission denied for good (the system no longer asks for it) lets the app go on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Example: location denied with "don't ask again" makes the rationale check return false,
        // so start() runs anyway, while a plain denial loops back to the dialog; an empty
        // grantResults, as on a cancelled request, skips the loop and asks again.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                start();
                return;
            }
        }
        checkPermissionsAndStart();
    }
}
