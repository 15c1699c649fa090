/*
 * Shows one addon passed in through the intent, with a slider of its images, its title and its
 * description, and lets the user share it or download and install it. The install button builds a
 * progress dialog and hands it to a DownloadTask. The dialog's cancel listener cancels the task,
 * and its dismiss listener checks whether the task completed, then unzips the file and moves on to
 * AddonInstalledActivity. The scroll view reports its offsets back here so the slider moves at
 * half speed. The addon field is read from the intent in onCreate, and every later handler depends
 * on it.
 */
package com.belvarel.maps.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.belvarel.maps.CatalogApplication;
import com.belvarel.maps.Helpers.Common;
import com.belvarel.maps.Helpers.FileHelper;
import com.belvarel.maps.Models.Config;
import com.belvarel.maps.Models.ListItem;
import com.belvarel.maps.R;
import com.belvarel.maps.Tasks.DownloadTask;
import com.yandex.metrica.YandexMetrica;

import io.sentry.core.Sentry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AddonDetailsActivity extends AppCompatActivity  implements  ObservableScrollViewCallbacks {

    /**
     * Read once in onCreate from the "addon" extra. The slider, the text views, sharing and
     * installing all read it, so the extra must be present.
     */
    ListItem.Addon addon;

    TextView title;
    TextView description;

    SliderLayout images;
    ObservableScrollView scrollView;


    ProgressDialog mProgressBar;

    /**
     * Replaced on each install() call, so dismissProgressDialog and onDestroy act only on the
     * dialog of the latest download.
     */
    ProgressDialog mProgressDialog;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.details_toolbar_menu, menu);

        // The all_apps item is made visible only when a more-apps link is set. With an empty link
        // it keeps the visibility given in the menu resource.
        if(!CatalogApplication.getMoreAppsLink().isEmpty())
            menu.findItem(R.id.all_apps).setVisible(true);

        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Appodeal.setBannerViewId(R.id.appodealBannerView);
        Config.Ad.placeholder(this, "on_create");


        scrollView = findViewById(R.id.scrollView);

        addon = (ListItem.Addon)getIntent().getSerializableExtra("addon");

        images = findViewById(R.id.slider);

        scrollView.setScrollViewCallbacks(this);

        // Each image becomes one center-cropped slide, in list order. An addon with no images
        // leaves the slider empty.
        for (ListItem.Addon.Image addonImage : addon.images) {
            TextSliderView textSliderView = new TextSliderView(this);

            textSliderView
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .image(addonImage.url);

            images.addSlider(textSliderView);
        }



        title = findViewById(R.id.show_list_item_activity_title);
        title.setText(addon.title);

        description = findViewById(R.id.description);
        description.setText(addon.description);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.all_apps:
                CatalogApplication.startMoreAppsIntent(this);
                try {
                    YandexMetrica.reportEvent("more_apps_click", "{\"activity\":\"details\"}");
                }
                catch (Exception e) {
                    Sentry.captureException(e);
                }
                return true;

            case R.id.share_addon:

                try {
                    // The id is joined into the JSON text without quotes, so an id of 42 gives
                    // {"addon_id": 42}.
                    YandexMetrica.reportEvent("share_addon", "{\"addon_id\": "+addon.id+"}");
                }
                catch (Exception e) {
                    Sentry.captureException(e);
                }
                CatalogApplication.feedback("SHARE_ADDON", String.valueOf(addon.id));
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.share_addon_title), addon.title));

                try {
                    // The title is URL-encoded before it goes into the market link, so "Snow Map"
                    // is passed as "Snow+Map". If encoding throws, the chooser still opens with
                    // only the subject set.
                    i.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.share_addon_text), addon.title,  Common.getMarketLink(this, getPackageName(), URLEncoder.encode(addon.title, "UTF-8"))));
                } catch (UnsupportedEncodingException e) {
                    Sentry.captureException(e);
                }
                startActivity(Intent.createChooser(i, getResources().getText(R.string.share_with)));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        Config.Ad.placeholder(this, "on_back_pressed");
        finish();
    }

    /**
     * Does nothing when no download dialog has been created or when it is already hidden.
     */
    public void dismissProgressDialog(){
        if(mProgressDialog!=null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a running download, and keeps the progress dialog from outliving
        // the activity's window.
        if(mProgressDialog!=null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        super.onDestroy();
    }

    public void show_info(View view) {
        // Opens the info screen for this addon's type only. The addon itself is not passed on.
        Intent intent = new Intent(this, ShowInfoActivity.class);
        intent.putExtra("ADDON_TYPE", addon.type);
        startActivity(intent);
    }

    public void install(View view) {

        Config.Ad.placeholder(this, "install_btn_clicked, before_download");
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(getResources().getString(R.string.downloading_addon));
        mProgressDialog.setMessage(addon.title);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        // Only the first file of the addon is downloaded, so files must hold at least one entry.
        // The download goes to the app's cache directory.
        final ListItem.Addon.File addonFile = addon.files.get(0);
        final DownloadTask downloadTask = new DownloadTask(this, mProgressDialog, this, addonFile, getCacheDir().getAbsolutePath());

        downloadTask.execute();

        // These listeners are attached after execute(). AsyncTask delivers results to the main
        // thread only after this method returns, so they are in place before the task can report
        // back. Dialog.cancel() also dismisses, so after a cancel the dismiss listener below runs
        // too.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);
            }
        });

        // Every close of the dialog ends here, whether after a finished download or after a
        // cancel. isCompleted alone decides between installing and reporting an interruption.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(downloadTask.isCompleted) {
                    boolean isUnziped = FileHelper.unzip(addonFile, addon);

                    // On success the installed screen receives the addon type, the install is
                    // logged, the task's files are cleaned and this screen closes. The return
                    // skips the cleanUp call at the end.
                    if (isUnziped) {
                        Intent intent = new Intent(AddonDetailsActivity.this, AddonInstalledActivity.class);
                        intent.putExtra("ADDON_TYPE", addon.type);
                        AddonDetailsActivity.this.startActivity(intent);
                        CatalogApplication.logInstalled(addon);
                        downloadTask.cleanUp();
                        finish();
                        return;
                    } else {
                        // After a failed unzip the user sees an error toast and the screen stays
                        // open, so install can be pressed again.
                        Toast.makeText(AddonDetailsActivity.this, getResources().getString(R.string.installing_error), Toast.LENGTH_SHORT).show();
                        try {
                            YandexMetrica.reportEvent("extension_downloaded", "{\"exdtension_id\": "+ addon.id+"}");
                        }
                        catch (Exception e) {
                            Sentry.captureException(e);
                        }
                    }
                } else {
                    Toast.makeText(AddonDetailsActivity.this, getResources().getString(R.string.downloading_interrupted), Toast.LENGTH_SHORT).show();
                }
                // Reached after a failed unzip or an incomplete download, so the task's files are
                // cleaned up in both cases.
                downloadTask.cleanUp();
            }
        });
    }

    @Override
    protected void onStop() {

        try {
            // Stops the slider from cycling while the screen is not visible. A failure here is
            // reported and does not block super.onStop().
            images.stopAutoCycle();
        }
        catch(Exception e) {
            Sentry.captureException(e);
        }
        super.onStop();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Moves the slider by half the scroll offset, using integer division, to give a parallax
        // effect. For example, scrollY 101 shifts it by 50 px.
        images.setTranslationY(scrollY / 2);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore the scroll view may already sit at an offset, so the slider's
        // translation is set again without waiting for a scroll event.
        onScrollChanged(scrollView.getCurrentScrollY(), false, false);
    }
}
