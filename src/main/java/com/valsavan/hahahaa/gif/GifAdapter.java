/*
 * Binds a staggered grid of GIF thumbnails from whichever list is present. Ad placeholders become
 * full-width native ad rows, and each GIF loads through Glide from a freshly presigned link cached
 * under its object key. getItems picks the source for counting, view types and binding.
 * updateItems switches to a database list, addItems appends server pages and clear empties
 * everything. setupLoadMore must come before addItems for inserted ranges to allow for an
 * XRecyclerView header.
 */
package com.valsavan.hahahaa.gif;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.api.NativeAdLoader;
import com.valsavan.hahahaa.listener.PositionListener;
import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;
import com.valsavan.hahahaa.utility.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid of GIF thumbnails. It shows one of two lists: rows from the local database
 * (AudioTableModel) or rows from the server (AudioDetailsModel); the other constructor list is
 * null. Ad placeholders in either list (tertiary flag, or isAd) become native ad rows spanning the
 * grid. A plain String item is taken as the GIF's URL.
 *
 * Clicks report getAdapterPosition(). Under an XRecyclerView that position is one ahead of the
 * item index because of the list's header row, so callers on an XRecyclerView subtract 1.
 */
public class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: any item not flagged as an ad, a URL string included, is a GIF row.
     */
    private static final int TYPE_GIF = 1;
    private static final int TYPE_AD = 2;

    /**
     * Used for the error colour, the presigned links and ad loading; setupLoadMore can replace it.
     */
    private Activity activity;
    private final RequestManager requestManager;
    /**
     * When tableItems is non-null it wins, even if detailItems is also set.
     */
    private List<AudioTableModel> tableItems;
    private List<AudioDetailsModel> detailItems;
    private GifClickListener clickListener;
    private PositionListener reportListener;
    private RecyclerView recyclerView;
    /**
     * Created on the first presigned link and reused for the adapter's life.
     */
    private AmazonS3 storageClient;
    private final NativeAdLoader nativeAds = new NativeAdLoader();
    /**
     * Last computed minimum cell height, shared by all GIF holders; zero until the first GIF
     * holder is created.
     */
    private int itemHeight;

    public GifAdapter(Activity activity, RequestManager requestManager,
                      List<AudioTableModel> tableItems, List<AudioDetailsModel> detailItems,
                      GifClickListener clickListener) {
        this.activity = activity;
        this.requestManager = requestManager;
        this.tableItems = tableItems;
        this.detailItems = detailItems;
        this.clickListener = clickListener;
    }

    /**
     * The list being shown: the database list when one was given, else the server list. Typed
     * loosely because a caller may hand over URL strings.
     */
    public List<?> getItems() {
        // An empty but non-null database list still hides any server list.
        if (tableItems != null) {
            return tableItems;
        }
        if (detailItems != null) {
            return detailItems;
        }
        // With both lists null the adapter reports zero items instead of failing.
        return Collections.emptyList();
    }

    /**
     * Shows a new database list in place of the current one.
     */
    public void updateItems(List<AudioTableModel> items) {
        // The list is kept by reference, so later changes by the caller show up only after another
        // notify call.
        tableItems = items;
        // Clearing the server list leaves getItems on the new database list alone.
        detailItems = null;
        notifyDataSetChanged();
    }

    /**
     * Appends a further page of server items. The items already carry their ad placeholders;
     * adsEnabled and pageSize are accepted as AudioListAdapter2.addAudios takes them.
     */
    public void addItems(List<AudioDetailsModel> items, boolean adsEnabled, int pageSize) {
        // A null or empty page changes nothing and sends no notification.
        if (items == null || items.isEmpty()) {
            return;
        }
        if (detailItems == null) {
            // Starts a server list when none exists yet.
            detailItems = new ArrayList<>();
        }
        // start is the old size, so the new rows begin there in item indices. For example, 20
        // items shown plus a page of 10 gives indices 20 to 29.
        int start = detailItems.size();
        detailItems.addAll(items);
        // Under an XRecyclerView the header shifts the announced range by one, so that page is
        // announced at 21 to 30. With no list recorded the offset is 0.
        notifyItemRangeInserted(start + headerCount(recyclerView), items.size());
    }

    /**
     * Tells the adapter which list shows it, so that inserted pages are announced at the right
     * positions (an XRecyclerView passes them on as given, ahead of its header row), and which
     * activity its ad rows load into.
     */
    public void setupLoadMore(RecyclerView recyclerView, Activity activity) {
        this.recyclerView = recyclerView;
        this.activity = activity;
    }

    /**
     * A long press on a GIF passes its audio id to the listener.
     */
    public void setReportListener(PositionListener reportListener) {
        this.reportListener = reportListener;
    }

    /**
     * Drops the items and listeners; the adapter then shows nothing.
     */
    public void clear() {
        // Nulling the listeners makes clicks on rows still on screen do nothing until they are
        // rebound.
        tableItems = null;
        detailItems = null;
        clickListener = null;
        reportListener = null;
        recyclerView = null;
        notifyDataSetChanged();
    }

    /**
     * An XRecyclerView puts one header row before the adapter's items.
     */
    private static int headerCount(Object list) {
        // Only the object's type matters; any other parent, or null, means no offset.
        return list instanceof XRecyclerView ? 1 : 0;
    }

    /**
     * Database rows mark ads with the tertiary flag and server rows with isAd; strings and other
     * objects are never ads.
     */
    private static boolean isAdItem(Object item) {
        if (item instanceof AudioTableModel) {
            return ((AudioTableModel) item).isTertiaryFlag();
        }
        if (item instanceof AudioDetailsModel) {
            return ((AudioDetailsModel) item).isAd();
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Decided per item, so a placeholder anywhere gets an ad row. For example, an item at
        // index 6 with isAd true binds an AdViewHolder.
        return isAdItem(getItems().get(position)) ? TYPE_AD : TYPE_GIF;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each ad holder starts its own native ad load in its constructor.
        if (viewType == TYPE_AD) {
            return new AdViewHolder(inflater.inflate(R.layout.ad_view_list_item_layout, parent, false));
        }
        View view = inflater.inflate(R.layout.gif_single_item_cell, parent, false);
        // Each cell gets at least 1/4.5 of the list's height, so a thumbnail still loading (its
        // placeholder has no size of its own) keeps its place in the grid.
        itemHeight = (int) (parent.getMeasuredHeight() / 4.5);
        // The value is also stored so onBindViewHolder can apply it to the image. For example, a
        // list measured at 900 px gives cells at least 200 px high; before the first layout pass
        // the height is 0, so the minimum is 0.
        view.setMinimumHeight(itemHeight);
        return new GifViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is looked up again by position, so the same item decides both the holder type
        // and its content.
        Object item = getItems().get(position);
        if (holder instanceof AdViewHolder) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Only a staggered grid supports full span; under another layout manager the ad row
            // keeps its normal width.
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
            // Ad rows need no binding per item, because the native ad was loaded when the holder
            // was created.
            return;
        }

        GifViewHolder gifHolder = (GifViewHolder) holder;
        // The defaults keep the texts empty for a URL string item, which has no title or uploader.
        String title = "";
        String uploader = "";
        GlideUrl url = null;
        if (item instanceof AudioTableModel) {
            AudioTableModel gif = (AudioTableModel) item;
            title = gif.getTitle();
            uploader = gif.getUserName();
            url = presignedUrl(gif.getLanguage(), gif.getFileName());
        } else if (item instanceof AudioDetailsModel) {
            AudioDetailsModel gif = (AudioDetailsModel) item;
            title = gif.getTitle();
            uploader = gif.getUploadedUser();
            url = presignedUrl(gif.getLanguage(), gif.getFileName());
        } else if (item instanceof String) {
            // Glide caches a plain URL under the URL itself, unlike the presigned links.
            url = new GlideUrl((String) item);
        }
        gifHolder.nameView.setText(title);
        gifHolder.uploaderView.setText(uploader);
        gifHolder.imageView.setMinimumHeight(itemHeight);

        ColorDrawable errorDrawable = new ColorDrawable(ContextCompat.getColor(activity, R.color.divider_color));
        // With no link, any earlier load into this recycled view is cancelled before the plain
        // colour is set, so a late result cannot overwrite it.
        if (url == null) {
            Glide.clear(gifHolder.imageView);
            gifHolder.imageView.setImageDrawable(errorDrawable);
            return;
        }
        // The placeholder colour changes on every bind. SOURCE caching keeps the original GIF
        // bytes, so with the object-key cache key a newly signed link reuses the stored file.
        requestManager.load(url)
                .asGif()
                .placeholder(new ColorDrawable(DialogUtils.randomColor()))
                .error(errorDrawable)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(gifHolder.imageView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing on recycle stops a GIF still loading or playing for an item that has scrolled
        // away.
        if (holder instanceof GifViewHolder) {
            Glide.clear(((GifViewHolder) holder).imageView);
        }
    }

    /**
     * A presigned link to prod/<language>/gif/<file> in the app's bucket, cached by Glide under
     * that object key: the link's signature and expiry change on every call, the GIF does not.
     * Returns null when the item lacks a language or file name, or the link cannot be made.
     */
    private GlideUrl presignedUrl(String language, String fileName) {
        if (language == null || fileName == null) {
            return null;
        }
        // For example, language "EN" and file "cat.gif" give "prod/en/gif/cat.gif"; lower-casing
        // maps mixed-case languages to one key.
        final String key = "prod/" + language.toLowerCase() + "/gif/" + fileName;
        try {
            if (storageClient == null) {
                storageClient = DialogUtils.createAwsStorageClient(activity.getApplicationContext());
            }
            // The expiry comes from DialogUtils.dateTwoMinutesAhead, and every bind signs a fresh
            // link, which is why the cache key ignores the link.
            String link = storageClient.generatePresignedUrl(activity.getString(R.string.AWS_BUCKET_NAME), key,
                    DialogUtils.dateTwoMinutesAhead(activity.getApplicationContext())).toString();
            return new GlideUrl(link) {
                @Override
                public String getCacheKey() {
                    return key;
                }
            };
        } catch (Exception e) {
            // Any failure, including creating the client, yields null, so the cell shows the error
            // colour.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Items that are neither model, such as URL strings, map to id 0.
     */
    private static int audioId(Object item) {
        if (item instanceof AudioTableModel) {
            return ((AudioTableModel) item).getAudioId();
        }
        if (item instanceof AudioDetailsModel) {
            return ((AudioDetailsModel) item).getAudio_id();
        }
        return 0;
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView uploaderView;
        public ImageView imageView;

        public GifViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_gif_name);
            uploaderView = view.findViewById(R.id.tv_gif_uploaded_by);
            imageView = view.findViewById(R.id.gif_image_view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is not adjusted for a header, unlike the long press below.
                    // NO_POSITION occurs while a row is being removed or before layout, and such
                    // clicks are dropped.
                    int position = getAdapterPosition();
                    if (clickListener != null && position != RecyclerView.NO_POSITION) {
                        clickListener.onGifClick(position);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The header is found from the row's actual parent. For example, the third
                    // item under an XRecyclerView has adapter position 3, which gives index 2.
                    int index = getAdapterPosition() - headerCount(itemView.getParent());
                    // Out-of-range indices, such as from a row being removed, leave the long press
                    // unconsumed.
                    if (reportListener == null || index < 0 || index >= getItemCount()) {
                        return false;
                    }
                    reportListener.onAudioSelected(audioId(getItems().get(index)));
                    // Returning true consumes the press, so no click follows it.
                    return true;
                }
            });
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View view) {
            super(view);
            // The ad layout must hold native_ad_container, which the loader fills.
            LinearLayout adContainer = view.findViewById(R.id.native_ad_container);
            // Loaded once per holder; a recycled ad row keeps the ad it has.
            nativeAds.loadNativeAd(activity, adContainer);
        }
    }

    /**
     * position is the clicked row's adapter position (see the class note on XRecyclerView).
     */
    public interface GifClickListener {
        void onGifClick(int position);
    }
}
