/*
 * A ViewPager adapter that shows one banner page per category, with the category title and an
 * image loaded by Glide. The image URL is built from the current user's language and the category
 * title. Pages are inflated fresh in instantiateItem and removed in destroyItem. Because
 * instantiateItem returns the page view itself as the key object, isViewFromObject only needs a
 * reference comparison. Tapping a page passes its position to the OnCategoryClickListener.
 */
package com.valsavan.hahahaa.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.model.dbmodel.CategoryTableModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;

import java.io.File;
import java.util.List;

public class CategorySliderAdapter extends PagerAdapter{
    List<CategoryTableModel> categories;
    Context context;
    LayoutInflater inflater;
    RequestManager requestManager;
    private OnCategoryClickListener listener;
    private UserTableModel user;


    public CategorySliderAdapter(Context context, List<CategoryTableModel> categories, OnCategoryClickListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
        // The user is read once here, and buildCategoryImageUrl uses that user's language for
        // every page.
        user = DatabaseService.getCurrentUser();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        requestManager = Glide.with(context);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.category_slider_layout, container, false);
        TextView category = (TextView) itemView.findViewById(R.id.tv_category);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_banner);
        category.setText(categories.get(position).getTitle());

        // Each page shows a random colour placeholder while loading and the error drawable if
        // loading fails. DiskCacheStrategy.SOURCE caches the downloaded original image.
        String imageUrl = buildCategoryImageUrl(categories.get(position).getTitle());
        requestManager
                .load(imageUrl)
                .placeholder(new ColorDrawable(DialogUtils.randomColor()))
                .error(R.drawable.error_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index into categories captured when the page was created.
                listener.onCategoryClick(position);
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Example: language "Tamil" and category "Love" give s3BaseUrl +
     * "tamil/category_img/Love.png". The title is used exactly as given, with no URL encoding.
     */
    public String buildCategoryImageUrl(String category){
        return AppConstants.s3BaseUrl + user.getLanguage().toLowerCase() +
                "/category_img" +File.separator
                + category +".png";
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because the key object returned by instantiateItem is the inflated page view.
        return view == object;
    }

    public interface OnCategoryClickListener{
        void onCategoryClick(int position);
    }
}
