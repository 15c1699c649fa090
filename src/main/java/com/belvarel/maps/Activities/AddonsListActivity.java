/*
 * Shows a paged, searchable list of addons in an InfiniteListView. The first page arrives as the
 * "paginated_response" extra and is applied without a request. Later pages are fetched in an
 * AsyncTask that asks the API for the page after API_CURRENT_PAGE, filtered by searchQuery when
 * one is set. Each response goes through proceedPaginatedResponse, which updates the paging
 * counters, tells the list whether more pages exist and appends the items. Submitting or closing a
 * search sets searchQuery and calls refreshList, which restarts from page 1, while is_loading and
 * refresh_pending keep requests from overlapping.
 */
package com.belvarel.maps.Activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.belvarel.maps.Adapters.InfiniteListAddonAdapter;
import com.belvarel.maps.Api;
import com.belvarel.maps.CatalogApplication;
import com.belvarel.maps.Helpers.Common;
import com.belvarel.maps.Helpers.UI;
import com.belvarel.maps.Models.Config;
import com.belvarel.maps.Models.ListItem;
import com.belvarel.maps.Models.PaginatedResponse;
import com.belvarel.maps.R;
import com.softw4re.views.InfiniteListView;
import com.yandex.metrica.YandexMetrica;

import io.sentry.core.Sentry;

import java.util.ArrayList;

public class AddonsListActivity extends AppCompatActivity {

    private InfiniteListView<ListItem> infiniteListView;
    private InfiniteListAddonAdapter<ListItem> adapter;
    /**
     * Paging counters copied from the last applied response: the total item count, the current
     * page and the index of the last item shown. A refresh resets the page to 0 so that the next
     * request asks for page 1.
     */
    private Integer API_TOTAL = 0;
    private Integer API_CURRENT_PAGE = 1;
    private Integer API_CURRENT_LAST = 0;

    /**
     * Search text sent with every request, where null means no filter. It is set only when a query
     * of three or more characters is submitted, and it is cleared when the search view collapses.
     */
    private String searchQuery = null;

    /**
     * Set while a request is in flight. It is cleared only after the delayed handoff below, so
     * overlapping loads are dropped; a refresh asked for meanwhile waits in refresh_pending.
     */
    boolean is_loading = false;
    boolean refresh_pending = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.infitite_list_toolbar_menu, menu);

        // The share menu item is shown only when canRateUs() is true. Otherwise the share floating
        // button set up in onCreate covers sharing.
        if(CatalogApplication.canRateUs())
            menu.findItem(R.id.share_application).setVisible(true);

        if(!CatalogApplication.getMoreAppsLink().isEmpty())
            menu.findItem(R.id.all_apps).setVisible(true);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);

        MenuItemCompat.OnActionExpandListener onActionExpandListener = new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search drops the filter, clears the text without submitting it and
                // reloads the unfiltered list from page 1.
                searchQuery = null;
                searchView.setQuery("", false);
                infiniteListView.startLoading();
                refreshList();
                return true;
            }
        };

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, onActionExpandListener);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries shorter than three characters are not handled here. Returning false
                // leaves them to SearchView's default handling, so "ab" starts no reload.
                if(query.length() >= 3) {
                    searchQuery = query;
                    searchView.clearFocus();
                    searchView.setActivated(false);
                    infiniteListView.startLoading();
                    refreshList();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing alone never triggers a request; only a submit does.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.all_apps:
                try {
                    YandexMetrica.reportEvent("more_apps_click", "{\"activity\":\"list\"}");
                }
                catch (Exception e) {
                    Sentry.captureException(e);
                }
                CatalogApplication.startMoreAppsIntent(this);
                return true;
            case R.id.share_application:
                doShare();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Any failure while building or starting the share chooser is caught, reported and shown as a
     * toast instead of ending the activity.
     */
    private void doShare() {
        try {
            CatalogApplication.feedback("SHARE_APP");
            try {
                YandexMetrica.reportEvent("share_application");
            }
            catch (Exception e) {
                Sentry.captureException(e);
            }
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.share_application_title), getResources().getString(R.string.app_name)));
            // The body text names the app and appends the package name to the
            // google_play_details_prefix string.
            i.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.share_application_text), getResources().getString(R.string.app_name), getResources().getString(R.string.google_play_details_prefix)+getPackageName()));
            startActivity(Intent.createChooser(i, getResources().getText(R.string.share_with)));
        } catch (Exception e) {
            Sentry.captureException(e);
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            try {
                YandexMetrica.reportError("Error while doShareApp", e);
            }
            catch (Exception e_) {
                Sentry.captureException(e_);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infinite_list);

        infiniteListView = findViewById(R.id.infiniteListView);
        adapter = new InfiniteListAddonAdapter<>(this, R.layout.list_item, new ArrayList<ListItem>());
        infiniteListView.setAdapter(adapter);


        // Only one floating button is shown: the rate button when canRateUs() is true, the share
        // button otherwise.
        if(CatalogApplication.canRateUs()) {
            FloatingActionButton fab = findViewById(R.id.fab_rate);


            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent goToMarket = Common.getMarketIntent(AddonsListActivity.this, getPackageName());

                    // The store opens as a separate task and document and is kept out of this
                    // task's history.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT  |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    // setRatedUs() runs before startActivity, so the user counts as rated even if
                    // no app can open the store intent.
                    try {  CatalogApplication.setRatedUs();
                        startActivity(goToMarket);
                    } catch (Exception e) {
                        Sentry.captureException(e);
                        Toast.makeText(AddonsListActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        else {
            FloatingActionButton fab = findViewById(R.id.fab_share);

            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doShare();
                }
            });
        }

        // The first page comes from the launching intent, not from a request. A missing extra
        // throws inside proceedPaginatedResponse's try and ends in the same error toast as a bad
        // response.
        PaginatedResponse<ListItem.Addon> response = (PaginatedResponse<ListItem.Addon>)getIntent().getSerializableExtra("paginated_response");
        proceedPaginatedResponse(response);
        Config.Ad.placeholder(this, "on_create");
    }

    /**
     * Appends the page after the current one without clearing the list.
     */
    public void loadNewItems() {
        this.loadNewItems(false);
    }

    public void loadNewItems(final boolean refresh) {
        if(is_loading) {
            // A new or closed search has already changed the query, so its refresh runs after
            // this load is applied.
            refresh_pending = refresh_pending || refresh;
            return;
        }

        is_loading = true;

        // Resetting to 0 makes the request below ask for page 1, because it always sends
        // API_CURRENT_PAGE + 1. After page 2 has been applied, a normal load asks for page 3.
        if(refresh) {
            API_CURRENT_PAGE = 0;
        }

        new AsyncTask<Void, Object, PaginatedResponse<ListItem.Addon>>() {

            protected void onPreExecute()
            {
                infiniteListView.startLoading();
            }

            protected PaginatedResponse<ListItem.Addon> doInBackground(Void... noargs)
            {
                try {
                // Runs off the main thread. Any exception here, such as a network failure, is
                // reported and turned into a null result.
                return Api.Service.instance(AddonsListActivity.this).getAddons(API_CURRENT_PAGE + 1, searchQuery).execute().body();
                }
                catch (Exception exception) {
                    Sentry.captureException(exception);
                    return null;
                }
            }

            protected void onPostExecute(final PaginatedResponse<ListItem.Addon> paginatedResponse)
            {
                // A null result shows an error dialog. It is still passed on below so that the
                // list stops its loading indicator and becomes fully opaque again.
                if(paginatedResponse == null) {
                    UI.showMessage(AddonsListActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.something_went_wrong), true);
                }

                // On refresh the old items are removed at once, but the new ones are added only
                // after the delay below.
                if(refresh) {
                    infiniteListView.clearList();
                }

                // The result is applied after 1000 ms, and is_loading stays true until then, so
                // any load asked for in that window is dropped. A refresh asked for meanwhile runs
                // right after, with the new query.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        proceedPaginatedResponse(paginatedResponse, refresh);
                        is_loading = false;
                        if(refresh_pending) {
                            refresh_pending = false;
                            refreshList();
                        }
                    }
                }, 1000);
            }

        }.execute();

    }

    public void proceedPaginatedResponse(final PaginatedResponse<ListItem.Addon> paginatedResponse) {
        this.proceedPaginatedResponse(paginatedResponse, false);
    }

    /**
     * A null or incomplete response throws inside the try and ends in a toast. stopLoading and the
     * alpha reset after the catch run in both the success and the error case, so the list is never
     * left dimmed or loading.
     */
    public void proceedPaginatedResponse(final PaginatedResponse<ListItem.Addon> paginatedResponse, boolean refresh) {
        try {
            API_CURRENT_LAST = paginatedResponse.to;
            API_CURRENT_PAGE = paginatedResponse.current_page;
            API_TOTAL = paginatedResponse.total;

            // Items are appended only when both the total and the last index are present. hasMore
            // turns false once the last shown index reaches the total: a total of 45 with to 40
            // allows more loads, while a total of 40 with to 40 stops them.
            if (API_TOTAL != null && API_CURRENT_LAST != null) {

                if (API_TOTAL <= API_CURRENT_LAST)
                    infiniteListView.hasMore(false);
                else
                    infiniteListView.hasMore(true);

            for (final ListItem.Addon item : paginatedResponse.data)
                    infiniteListView.addNewItem(item);

            }
        }
        catch (Exception e) {
            Sentry.captureException(e);
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
        }
        infiniteListView.stopLoading();

        infiniteListView.setAlpha(1.0f);

        Config.Ad.placeholder(this, "paginated_response_proceeded");
        if(refresh)
            Config.Ad.placeholder(this, "after_refresh");
    }

    /**
     * Dims the list to 0.8 alpha over 150 ms while it reloads. proceedPaginatedResponse restores
     * full opacity once the reload is applied.
     */
    public void refreshList() {
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.8f);
        aa.setDuration(150);
        infiniteListView.startAnimation(aa);
        infiniteListView.setAlpha(0.8f);
        loadNewItems(true);
    }

    @Override
    public void onBackPressed() {
        // When the user cannot be asked to rate, back works as usual. Otherwise a dialog that
        // cannot be cancelled asks for a rating, and both of its buttons close the activity.
        if(!CatalogApplication.canRateUs())
        super.onBackPressed();
        else
        {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getString(R.string.rate_us_title));
            alertDialog.setMessage(String.format(getString(R.string.rate_us_message), getString(R.string.app_name)));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The user is marked as rated before the store opens. If opening it fails, a
                    // toast is shown and the dialog is dismissed, and the activity still finishes.
                    CatalogApplication.setRatedUs();
                    Intent goToMarket = Common.getMarketIntent(AddonsListActivity.this, getPackageName());

                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT  |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    try {
                        startActivity(goToMarket);
                    } catch (Exception e) {
                        Sentry.captureException(e);
                        Toast.makeText(AddonsListActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                    AddonsListActivity.this.finish();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AddonsListActivity.this.finish();
                }
            });
            alertDialog.show();
        }

    }

}
