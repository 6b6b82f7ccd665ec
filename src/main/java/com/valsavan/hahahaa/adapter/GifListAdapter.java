/*
 * Image URLs are built from the current user's language and whether the category is the film key,
 * so rows show movie or artist pictures. The caption shown on every row is worked out once from
 * the category at construction. Row height is set when a holder is created, from the parent's
 * measured height, and applied again on each bind. A tap passes the position and name to the
 * SelectionListener and logs an analytics event whose label comes from tapLabel.
 */
package com.valsavan.hahahaa.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.api.AnalyticsTracker;
import com.valsavan.hahahaa.listener.SelectionListener;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;
import com.l4digital.fastscroll.FastScroller;

import java.io.File;
import java.util.List;

/**
 * Adapter for a list of names. Each row shows the name, the same category caption and an image
 * whose URL is built from the name. getSectionText(int) supplies the FastScroller text for a
 * position.
 */
public class GifListAdapter extends RecyclerView.Adapter<GifListAdapter.GifViewHolder> implements FastScroller.SectionIndexer {

    /**
     * Every name must be non-empty, because getSectionText reads its first character.
     */
    private List<String> names;
    private String mediaType;
    private String category;
    private String label;
    private SelectionListener listener;
    private SharedPreferences prefs;
    public  Activity activity;
    private RequestManager requestManager;
    /**
     * Set each time a holder is created; it is 0 until the first holder exists.
     */
    private int itemHeight;
    /**
     * Read once at construction; imageUrl needs it to be non-null with a language.
     */
    private UserTableModel user;

    public GifListAdapter(Activity activity, List<String> names, RequestManager glide,
                          String mediaType, String category, SelectionListener listener) {
        this.requestManager = glide;
        this.names = names;
        this.activity = activity;
        user = DatabaseService.getCurrentUser();
        this.listener = listener;
        this.mediaType = mediaType;
        this.category = category;

        prefs = PrefsUtils.getPreferences(activity);
        // Category must be non-null here, since categoryLabel calls equalsIgnoreCase on it.
        label = categoryLabel();

    }

    /**
     * Returns an empty label for a null or unmatched category. For the film key and name "X" it
     * returns "Movies - X -  Tapped".
     */
    private String tapLabel(String category, String name){
        String label = "";
        if (category != null && category.length()>= 0) {
            if (category.equalsIgnoreCase(AppConstants.filmNameKey)) {
                 label = "Movies - " + name +" -  Tapped";
            } else if (category.equalsIgnoreCase(AppConstants.heroNameKey)) {
                label = "Heros - " + name +" -  Tapped";
            } else if (category.equalsIgnoreCase(AppConstants.heroineNameKey)) {
                label = "Heroines - " + name +" -  Tapped";
            } else if (category.equalsIgnoreCase(AppConstants.comedianNameKey)) {
                label = "Comedians - " + name + " -  Tapped";
            } else if (category.equalsIgnoreCase(AppConstants.villanNameKey)) {
                label = "Villans - " + name +" -  Tapped";
            }
        }
        return label;
    }

    /**
     * Matches the category key ignoring case; an unmatched category gives an empty caption.
     */
    private String categoryLabel(){
        String label = "";
        if (category.equalsIgnoreCase(AppConstants.filmNameKey)) {
            label = "Movie";
        } else if (category.equalsIgnoreCase(AppConstants.heroNameKey)) {
            label = "Hero";
        } else if (category.equalsIgnoreCase(AppConstants.heroineNameKey)) {
            label = "Heroine";
        } else if (category.equalsIgnoreCase(AppConstants.comedianNameKey)) {
            label = "Comedian";
        } else if (category.equalsIgnoreCase(AppConstants.villanNameKey)) {
            label = "Villan";
        }
        return label;
    }

    /**
     * Uses an exact, case-sensitive match for the film key. Language "EN" and name "abc" give the
     * base URL + "en/movie_img/abc.png"; any other category uses "artist_img".
     */
    public String imageUrl(String name){
        String imageUrl;
        if(category.equals(AppConstants.filmNameKey)){
            imageUrl = AppConstants.s3BaseUrl + user.getLanguage().toLowerCase()
                    + "/movie_img" + File.separator + name + ".png";
        } else{
            imageUrl = AppConstants.s3BaseUrl + user.getLanguage().toLowerCase()
                    + "/artist_img" + File.separator + name + ".png";
        }
        return imageUrl;
    }

    @Override
    public String getSectionText(int pos) {
        return String.valueOf(names.get(pos).charAt(0));
    }

    @Override
    public void onBindViewHolder(GifViewHolder holder, int position) {
        final String text = names.get(position);
        holder.nameView.setText(text);
        holder.uploaderView.setText(label);

            // A random colour shows while the image loads and the divider colour on error; SOURCE
            // caches the downloaded original on disk.
            requestManager.load(imageUrl(text))
                    .placeholder(new ColorDrawable(DialogUtils.randomColor()))
                    .error(new ColorDrawable(ContextCompat.getColor(activity, R.color.divider_color)))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.imageView);
        // Applied on every bind, using the height worked out in onCreateViewHolder.
        holder.imageView.setMinimumHeight(itemHeight);
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    @Override
    public GifListAdapter.GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_single_item_cell, parent, false);
        // The parent height is split into 4.5 rows: a measured height of 900 gives 200.
        itemHeight = (int) (parent.getMeasuredHeight()/4.5);
        v.setMinimumHeight(itemHeight);
        return new GifViewHolder(v);
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView nameView;
        public TextView uploaderView;
        public ImageView imageView;

        public GifViewHolder(View v) {
            super(v);
            // The root of the inflated layout must be a CardView, since it is cast directly.
            cardView = (CardView) v;
            nameView = (TextView) v.findViewById(R.id.tv_gif_name);
            uploaderView = (TextView) v.findViewById(R.id.tv_gif_uploaded_by);
            imageView = (ImageView) v.findViewById(R.id.gif_image_view);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty list, or a row no longer bound to a position (while the list is
                    // being updated), makes the tap do nothing.
                    if(names.size()>0) {
                        int position = currentPosition();
                        if(position == RecyclerView.NO_POSITION) return;
                        listener.onItemSelected(position, names.get(position));
                        String selType =  "GIF";
                        // Only a media type of "audio" (ignoring case) is logged as Audio;
                        // anything else is logged as GIF.
                        if(mediaType.equalsIgnoreCase("audio")){
                            selType = "Audio";
                        }
                        // Passes the adapter's category field, which the local variable on this
                        // line shadows.
                        String category = tapLabel(GifListAdapter.this.category, names.get(position));
                        AnalyticsTracker.getInstance(v.getContext()).logContentSelected(selType,selType + " - " + category,"");
                    }
                }
            });
        }

        private int currentPosition(){
            return getAdapterPosition();
        }
    }
}
