/*
 * Rows for the infinite addon list: each ListItem says whether it is an ad and binds itself into
 * the adapter's view holder. Addon fills in the title and first image. On click it opens
 * AddonDetailsActivity with itself as the serialized "addon" extra, which is why Addon, Image and
 * File are all Serializable.
 */
package com.belvarel.maps.Models;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.belvarel.maps.Activities.AddonDetailsActivity;
import com.belvarel.maps.Adapters.InfiniteListAddonAdapter;
import com.belvarel.maps.Helpers.FileHelper;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class ListItem {
    public abstract boolean isAd();
    public abstract void fillHolder(InfiniteListAddonAdapter.ViewHolder holder, View itemView, Context context);

    public static class Addon extends ListItem implements Serializable {
        public Integer id;
        public String type;
        public String title;
        public String description;
        public ArrayList<File> files;
        public ArrayList<Image> images;

        public static class Image implements Serializable {
            public String type;
            public String url;
        }

        public static class File implements Serializable {
            public String url;
            public Integer id;
            /**
             * Local path of the downloaded copy, written by DownloadTask and null until then.
             */
            public String cachedFilePath;

            /**
             * "mod" maps to the mods folder, and any other type goes to the maps folder.
             */
            public String getDestinationFolder(String type) {
                switch (type) {
                    case "mod":
                        return FileHelper.DIRECTORY_MODS;
                }

                return FileHelper.DIRECTORY_MAPS;
            }
        }

        @Override
        public boolean isAd() {
            return false;
        }

        @Override
        public void fillHolder(InfiniteListAddonAdapter.ViewHolder holder, View itemView, final Context context) {
            holder.title.setText(this.title);

            // Only the first image is loaded, as the thumbnail. With no images, the image a
            // recycled row showed is cleared.
            if (this.images.size() > 0) {
                Glide
                        .with(context)
                        .load(this.images.get(0).url)
                        .into(holder.image);
            } else {
                Glide.clear(holder.image);
            }

            final Addon addon = this;

            // The listener is replaced on every bind, so a recycled row opens the addon it was
            // bound to last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddonDetailsActivity.class);
                    intent.putExtra("addon", addon);
                    context.startActivity(intent);
                }
            });
        }
    }
}
