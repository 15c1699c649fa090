package com.belvarel.maps;

import android.widget.AbsListView;

public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {
    // The buffer item count where data will be fetched before the absolute last item
    private int bufferItemCount = 0;

    // The starting page index that will be used by the app
    private int currentPage = 1;

    // The current item count of the data items displayed
    private int itemCount = 0;

    // Loading state
    private boolean isLoading = true;

    public InfiniteScrollListener(int buffer) {
        bufferItemCount = buffer;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {

        if (totalCount < itemCount) {
            this.itemCount = totalCount;
            if (totalCount == 0) {
                this.currentPage = 1;
                this.isLoading = true;
            }
        }

        if (isLoading && (totalCount > itemCount)) {
            isLoading = false;
            itemCount = totalCount;
            currentPage++;
        }

        if (isLoading) return;

        // if current item count - visible count <= first visible item condition is true, do action
        if ((totalCount - visibleCount) <= (firstVisible + bufferItemCount)) {
            loadMore(currentPage, totalCount);
            isLoading = true;
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void loadMore(int page, int totalItemsCount);
}
