/*
 * Small working replacement of the InfiniteListView library's adapter (the library is not served):
 * an ArrayAdapter over the given list, with the callbacks that InfiniteListView calls.
 */
package com.softw4re.views;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public abstract class InfiniteListAdapter<T> extends ArrayAdapter<T> {

    public InfiniteListAdapter(Activity activity, int itemLayoutRes, ArrayList<T> itemList) {
        super(activity, itemLayoutRes, itemList);
    }

    public abstract void onItemClick(int position);

    public abstract void onItemLongClick(int position);

    /** Pull-to-refresh. */
    public abstract void onRefresh();

    /** The end of the list was reached while more items are to come. */
    public abstract void onNewLoadRequired();
}
