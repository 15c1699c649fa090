/*
 * Drives AddonsListActivity against CatalogServer through showing items, paging on scroll,
 * searching, pull-to-refresh and a failed load. Page loads are observed through the requests log,
 * filtered to "addons" entries, and through the ListView item count. The looper is pumped until
 * each count is reached. The log is cleared after the setup fetch so that only requests made by
 * the screen are compared. One test drives InfiniteScrollListener directly to trace its page
 * numbering.
 */
package com.belvarel.maps;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.maps.Activities.AddonDetailsActivity;
import com.belvarel.maps.Activities.AddonsListActivity;
import com.belvarel.maps.Models.ListItem;
import com.belvarel.maps.Models.PaginatedResponse;
import com.belvarel.maps.host.CatalogServer;
import com.belvarel.maps.host.Device;
import com.softw4re.views.InfiniteListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 and J3: the list shows, pages, searches and refreshes against the catalog stand-in. */
public class ListTest extends Harness {

    /**
     * Keeps only the page requests from the server's log, dropping any other requests.
     */
    private static List<String> pageRequests() {
        List<String> pages = new ArrayList<>();
        for (String request : CatalogServer.requests) if (request.startsWith("addons")) pages.add(request);
        return pages;
    }

    /** Opens the toolbar's search, as a tap on its icon does. */
    private static SearchView openSearch(AddonsListActivity activity) {
        activity.getWindow().getDecorView().findViewById(R.id.action_search).performClick();
        return Device.find(activity.getWindow().getDecorView(), SearchView.class);
    }

    /**
     * Reads the addon at a list position through the ListView adapter.
     */
    private static ListItem.Addon item(int position, AddonsListActivity activity) {
        return (ListItem.Addon) listView(activity).getItemAtPosition(position);
    }

    @Test
    public void showsEachAddonOfThePageAndOpensTheTappedOne() throws Exception {
        PaginatedResponse<ListItem.Addon> page = page(1, null);
        // Trims the first page to its first two addons so both rows are laid out and can be
        // inspected.
        page.data.subList(2, page.data.size()).clear();
        AddonsListActivity activity = list(page);
        ListView listView = listView(activity);
        pump(100);

        assertEquals(2, listView.getCount());
        assertEquals("Sky Islands Survival", ((TextView) listView.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Lucky Blocks Mod", ((TextView) listView.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // Glide puts each addon's first image in
        pumpUntil(() -> ((ImageView) listView.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);

        // Tapping the second row opens details for addon 102.
        listView.getChildAt(1).performClick();
        Intent details = nextStarted();
        assertEquals(AddonDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(102, ((ListItem.Addon) details.getSerializableExtra("addon")).id.intValue());
    }

    @Test
    public void scrollingToTheEndLoadsEachNextPageOnceUntilTheTotal() throws Exception {
        AddonsListActivity activity = list(page(1, null));
        // The page-1 fetch made by page() is cleared so only requests from the list count.
        CatalogServer.requests.clear();
        final ListView listView = listView(activity);
        // The first page holds 10 addons; each scroll to the last row loads the next page, giving
        // 20 and then 25.
        for (final int count : new int[] {20, 25}) {
            listView.setSelection(listView.getCount() - 1);
            pumpUntil(() -> listView.getCount() == count);
        }
        // At 25 items the total is reached, so this scroll must request nothing; the 1500 ms pump
        // leaves time for any stray request.
        listView.setSelection(listView.getCount() - 1);
        pump(1500);

        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < listView.getCount(); i++) ids.add(item(i, activity).id);
        // 25 distinct ids show that no page was added twice.
        assertEquals(25, ids.size());
        assertEquals(Arrays.asList("addons?page=2", "addons?page=3"), pageRequests());
    }

    @Test
    public void searchNeedsThreeCharactersAndClosingItRestoresTheList() throws Exception {
        final AddonsListActivity activity = list(page(1, null));
        final ListView listView = listView(activity);
        SearchView searchView = openSearch(activity);
        pump(100);

        CatalogServer.requests.clear();
        // Two characters are below the minimum, so no request is made and the 10 items remain.
        searchView.setQuery("ca", true);
        pump(1500);
        assertEquals(10, listView.getCount());
        assertTrue(pageRequests().isEmpty());

        searchView.setQuery("castle", true);
        pumpUntil(() -> listView.getCount() == 1);
        assertEquals("Castle on the Hill", item(0, activity).title);
        // The query is sent as page 1 with a query parameter.
        assertEquals(Arrays.asList("addons?page=1&query=castle"), pageRequests());

        // back closes the search
        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pumpUntil(() -> listView.getCount() == 10);
        // Closing the search refetches plain page 1. It sits at index 1, after the query request.
        assertEquals("addons?page=1", pageRequests().get(1));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSearchSubmittedWhileAPageLoadsRefreshesAfterIt() throws Exception {
        final AddonsListActivity activity = list(page(1, null));
        final ListView listView = listView(activity);
        SearchView searchView = openSearch(activity);
        CatalogServer.requests.clear();
        // Selecting row 9, the last of 10, starts the page-2 load; the wait makes sure it is in
        // flight before the search.
        listView.setSelection(9);
        pumpUntil(() -> pageRequests().size() == 1);

        searchView.setQuery("castle", true);
        pumpUntil(() -> pageRequests().size() == 2 && listView.getCount() == 1);
        assertEquals("Castle on the Hill", item(0, activity).title);
        // The page-2 result arriving first must not override the search, which ends with the
        // single matching addon.
        assertEquals(Arrays.asList("addons?page=2", "addons?page=1&query=castle"), pageRequests());
    }

    @Test
    public void theScrollListenerAsksForEachNextPageAndStartsOverAfterAClear() {
        final List<Integer> pages = new ArrayList<>();
        // loadMore records each page the listener asks for.
        InfiniteScrollListener listener = new InfiniteScrollListener(1) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                pages.add(page);
            }
        };
        // Trace: at total 10 the top scroll asks nothing and the scroll to the end asks page 2.
        // Total 20 asks page 3. Total 0 resets the count, so the next total of 10 asks page 2
        // again, giving [2, 3, 2].
        for (int total : new int[] {10, 20, 0, 10}) {
            listener.onScroll(null, 0, 5, total);
            listener.onScroll(null, total - 5, 5, total);
        }
        assertEquals(Arrays.asList(2, 3, 2), pages);
    }

    @Test
    public void pullToRefreshReloadsPageOne() throws Exception {
        AddonsListActivity activity = list(page(1, null));
        final ListView listView = listView(activity);
        // Loads page 2 first, so that a refresh has something to shrink back from.
        listView.setSelection(9);
        pumpUntil(() -> listView.getCount() == 20);

        ((InfiniteListAdapter<?>) listView.getAdapter()).onRefresh();
        pumpUntil(() -> listView.getCount() == 10);
        // After the refresh, the list again starts at the first catalog addon.
        assertEquals(101, item(0, activity).id.intValue());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndOkClosesTheList() throws Exception {
        AddonsListActivity activity = list(page(1, null));
        final ListView listView = listView(activity);
        // The server stops after the first page is already shown, so only the next load fails.
        serverDown();
        listView.setSelection(9);
        pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Leaves time for any further load or dialog before the state is checked.
        pump(1500);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.something_went_wrong), shadowOf(dialog).getMessage());
        // The failed load keeps the 10 items already shown.
        assertEquals(10, listView.getCount());
        // The dialog's neutral button closes the list screen.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        pump(50);
        assertTrue(activity.isFinishing());
    }
}
