package com.valsavan.hahahaa.customui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private int offsetPx;
    private ViewPager pager;

    public DepthPageTransformer(Context context) {
        // The offset is 180dp rounded to the nearest pixel. For example, density 2 gives 360 px.
        offsetPx = dpToPx(context, 180);
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void transformPage(View view, float position) {
        if (pager == null) {
            // The pager is taken once from the first page's parent and reused after that.
            pager = (ViewPager) view.getParent();
        }

        // How far this page is to the center.
        float dist = view.getLeft() - pager.getScrollX() + view.getMeasuredWidth() / 2 - pager.getMeasuredWidth() / 2;

        // A page one pager-width from centre gives ratio 0.38, so it is scaled to 0.62 and shifted
        // by 0.38 of offsetPx.
        float ratio = (dist * 0.38f) / (pager.getMeasuredWidth());

        // Factor that shrinks with the page's distance from center
        float alpha = 1.0f - Math.abs(ratio);

        // The guard keeps scale positive. Pages beyond about 2.63 widths keep their previous
        // scale.
        if (alpha > 0){

            // Shrink the page and shift it against its offset
            view.setScaleX(alpha);
            view.setScaleY(alpha);
            view.setTranslationX(-offsetPx * ratio);
        }

        ViewCompat.setElevation(view, alpha);
    }
}
