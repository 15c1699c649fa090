/*
 * Small working replacement of the InfiniteListView library (not served): a ListView inside a
 * SwipeRefreshLayout. Pull-to-refresh calls the adapter's onRefresh; reaching the end of the list
 * while more items are to come and nothing is loading calls onNewLoadRequired, detected with the
 * project's InfiniteScrollListener.
 */
package com.softw4re.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belvarel.maps.InfiniteScrollListener;

public class InfiniteListView<T> extends FrameLayout {
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final ListView listView;
    private InfiniteListAdapter<T> adapter;
    private boolean loading = false;
    private boolean hasMore = true;

    public InfiniteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        listView = new ListView(context);
        swipeRefreshLayout.addView(listView);
        addView(swipeRefreshLayout);
    }

    public void setAdapter(final InfiniteListAdapter<T> adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.onRefresh();
            }
        });
        listView.setOnScrollListener(new InfiniteScrollListener(1) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                if (hasMore && !loading) {
                    adapter.onNewLoadRequired();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.onItemClick(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.onItemLongClick(position);
                return true;
            }
        });
    }

    public void addNewItem(T item) {
        adapter.add(item);
    }

    public void clearList() {
        adapter.clear();
    }

    public void startLoading() {
        loading = true;
        swipeRefreshLayout.setRefreshing(true);
    }

    public void stopLoading() {
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    public void hasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
