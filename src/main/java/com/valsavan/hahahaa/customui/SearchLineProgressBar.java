/*
 * Thin indeterminate progress line built from an inflated layout holding two bars. showProgress
 * reveals the layout and starts a repeating two second animator. That animator slides the first
 * bar across its own width and keeps the second bar exactly one width behind it, so together they
 * read as one continuous sweep. hideProgress ends the animator and hides the layout again.
 */
package com.valsavan.hahahaa.customui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnticipateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valsavan.hahahaa.R;

public class SearchLineProgressBar extends FrameLayout {

    private FrameLayout progressParent;
    private LinearLayout progress1, progress2;

    private ValueAnimator animator;


    public SearchLineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SearchLineProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_line_progress, this, true);
        progressParent = (FrameLayout) findViewById(R.id.line_progress_parent);
        // Hidden at start; its visibility doubles as the flag that progress is running.
        progressParent.setVisibility(GONE);
        progress1 = (LinearLayout) findViewById(R.id.progress1);
        progress2 = (LinearLayout) findViewById(R.id.progress2);
    }

    public void hideProgress() {
        // Hiding before the first showProgress call changes nothing.
        if (animator == null || progressParent == null) {
            return;
        }
        animator.end();
        progressParent.setVisibility(GONE);
    }

    public void showProgress() {
        if (progressParent == null) {
            return;
        }

        // Already visible means an animator is running, so a second call starts nothing new.
        if (progressParent.getVisibility() == VISIBLE) {
            return;
        }

        progressParent.setVisibility(VISIBLE);

        animator = ValueAnimator.ofFloat(0, 1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AnticipateInterpolator());
        animator.setDuration(2000);
        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // With a bar width of 200 and a value of 0.5, the first bar shifts 100 and
                        // the second -100; AnticipateInterpolator first dips below 0, pulling both
                        // back before they move forward.
                        float translationFactor = (float) valueAnimator.getAnimatedValue();
                        float progress1Shift = translationFactor * progress1.getWidth();
                        progress1.setTranslationX(progress1Shift);
                        progress2.setTranslationX(progress1Shift - progress1.getWidth());
                    }
                }
        );
        animator.start();
    }
}
