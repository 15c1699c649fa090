/*
 * Feeds addon rows to an infinite list and forwards its refresh and load-more events to
 * AddonsListActivity, which reloads or extends the data. For each position, a row layout is
 * inflated, its views are gathered into a ViewHolder, and the ListItem at that index fills them
 * in. The same itemList reference goes to the superclass and is read by getView. Clicks and long
 * clicks do nothing here.
 */
package com.belvarel.maps.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appodeal.ads.NativeMediaView;
import com.belvarel.maps.Activities.AddonsListActivity;
import com.belvarel.maps.Models.ListItem;
import com.belvarel.maps.R;
import com.softw4re.views.InfiniteListAdapter;

import java.util.ArrayList;

public class InfiniteListAddonAdapter<T> extends InfiniteListAdapter<T>
{
    /**
     * Holder pattern for items in list
     */
    public static class ViewHolder
    {
        public TextView title;
        public TextView cta;
        public ImageView image;
        public ImageView appodeal_image;
        public ImageView ad_indicator;
        public LinearLayout title_wrapper;
        public NativeMediaView appodeal_video;
    }

    /**
     * getView casts every element to ListItem, so T must be a ListItem type.
     */
    private ArrayList<T> itemList;
    private int itemLayoutRes;
    private AddonsListActivity addonsListActivity;

    public InfiniteListAddonAdapter(AddonsListActivity addonsListActivity, int itemLayoutRes, ArrayList<T> itemList)
    {
        super(addonsListActivity, itemLayoutRes, itemList);
        this.addonsListActivity = addonsListActivity;
        this.itemLayoutRes = itemLayoutRes;
        this.itemList = itemList;
    }

    @Override
    public void onItemClick(int position)
    {

    }

    @Override
    public void onItemLongClick(int position)
    {

    }

    @Override
    public void onRefresh()
    {
        // Pull-to-refresh: the activity reloads the list from the start.
        this.addonsListActivity.refreshList();
    }

    @Override
    public void onNewLoadRequired()
    {
        // Called when scrolling nears the end; the activity fetches the next page.
        this.addonsListActivity.loadNewItems();
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        // The condition is always true, so every call inflates a new row with a fresh ViewHolder
        // and never reuses convertView.
        if (convertView == null || true) {
            convertView = addonsListActivity.getLayoutInflater().inflate (itemLayoutRes, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.title = convertView.findViewById (R.id.title);
            viewHolder.image = convertView.findViewById (R.id.image);
            viewHolder.ad_indicator = convertView.findViewById (R.id.ad_indicator);
            viewHolder.cta = convertView.findViewById (R.id.cta);
            viewHolder.title_wrapper = convertView.findViewById (R.id.title_wrapper);
            viewHolder.appodeal_image = convertView.findViewById (R.id.appodeal_image);
            viewHolder.appodeal_video = convertView.findViewById (R.id.appodeal_video);
            convertView.setTag (viewHolder);
        } else {
            viewHolder = (ViewHolder)  convertView.getTag();
        }

        // Reads by position from the list that was shared with the superclass at construction.
        ListItem item = (ListItem) this.itemList.get (position);

        // A null entry leaves the newly inflated row unfilled.
        if (item != null)
        {
            item.fillHolder (viewHolder, convertView, addonsListActivity.getLayoutInflater().getContext());
        }
        return convertView;
    }
}
